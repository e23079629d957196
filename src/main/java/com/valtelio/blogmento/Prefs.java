package com.valtelio.blogmento;

/**
 * No-arg construction leaves workingDirectory null until it is set.
 */
public class Prefs {
    private String workingDirectory;

    public Prefs() {
    }
    
    public Prefs(String workingDirectory) {
        super();
        this.workingDirectory = workingDirectory;
    }
    
    public String getWorkingDirectory() {
        return workingDirectory;
    }
    
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }
}
