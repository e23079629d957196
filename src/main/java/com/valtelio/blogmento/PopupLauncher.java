package com.valtelio.blogmento;

import java.awt.event.WindowEvent;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class PopupLauncher extends FrameLauncher {

    private transient Thinlet content;

    public PopupLauncher(String title, Thinlet content, int width, int height) {
        super (title, content, width, height);
        this.content = content;
    }

    /**
     * Close handling destroys the Thinlet content and only hides this frame.
     */
    public void windowClosing(WindowEvent e) {
        content.destroy();
        setVisible(false);
    }    
}
