package com.valtelio.blogmento;

import com.oroinc.net.ProtocolCommandEvent;
import com.oroinc.net.ProtocolCommandListener;

import java.io.PrintWriter;

/**
 * Echoes FTP commands and replies to the writer, flushing after each one so output appears while
 * the session runs.
 */
public class PrintCommandListener implements ProtocolCommandListener {
    private PrintWriter out;

    public PrintCommandListener(PrintWriter w) {
        out = w;
    }

    public void protocolCommandSent(ProtocolCommandEvent event) {
        // keep the password out of the output
        if ("PASS".equalsIgnoreCase(event.getCommand())) {
            // Event messages already end in a line break, which is why print is used elsewhere;
            // this masked line adds its own.
            out.println("PASS ********");
        } else {
            out.print(event.getMessage());
        }
        out.flush();
    }

    public void protocolReplyReceived(ProtocolCommandEvent event) {
        out.print(event.getMessage());
        out.flush();
    }
}
