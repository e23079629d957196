package com.valtelio.blogmento;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers for the DAO, the channels and the transports. Templates get an instance as utils.
 */
public class Utilities {

    public Utilities() {
        // No op
    }

    /**
     * Appends "/" so that file names can be appended directly. Null, an empty string and a string
     * that already ends in "/" are returned as they are.
     */
    public static String addTrailingSlashIfNecessary(String s) {
        if (s == null || "".equals(s) || s.endsWith("/")) {
            return s;
        }
        return s + "/";
    }

    /** Doubles each single quote, so the text can stand inside a quoted SQL literal. */
    public static String getSafeForSQL(String s) {
        return s.replaceAll("'", "''");
    }

    /** Today as yyyy-MM-dd, the suffix of the day's database backup. */
    public static String getCurrDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void copyFile(String from, String to) throws IOException {
        Logger.log("Utilities.copyFile(" + from + "," + to + ")");
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
