package com.valtelio.blogmento;

public class Template extends ValueObject {
    private String itsOutputFile = "";    

    public Template() {
        // No op
    }
    public Template(int id, String input, String output, String description) {
        // The input template name is kept in the inherited title, and the output file defaults to
        // empty.
        super(id, input, description);
        itsOutputFile = output;
    }
    public String getOutputFile() { return itsOutputFile; }  
    public void setOutputFile(String outputFile) { itsOutputFile = outputFile; }
}
