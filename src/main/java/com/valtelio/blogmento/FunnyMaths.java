package com.valtelio.blogmento;

public class FunnyMaths {
    public FunnyMaths() {
    }
    
    /**
     * One unit per thousand characters, so 2500 characters give 2.5. Templates see this object as
     * maths.
     */
    public Double height(String s) {
        return new Double(s.length()/ 1000.0);
    }

    public Double halfHeight(String s) {
        return new Double(height(s).doubleValue()/2.0);
    }

}
