package com.valtelio.blogmento;

public class Logger {
    private static boolean logging;
    
    public static void log(String msg) {
        if (logging) {
            System.out.println(msg);
        }
    }
    
    static {
        // Logging is on only when the system property logging is exactly "true". It is read once,
        // when the class loads.
        logging = false;
        if ("true".equals(System.getProperty("logging"))) {
            logging = true;  
        }

    }
}
