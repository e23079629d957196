package com.valtelio.blogmento;

public class TransportFactory {
    /**
     * Matching is case-sensitive, and any name other than "ftp", "scp" or "debug" returns null.
     */
    public static Transport getInstance(String algorithm) {
		Transport t = null;
		if ("ftp".equals(algorithm)) {
			t = new TransportFTP();
		} else if ("scp".equals(algorithm)) {
			t = new TransportSCP();
		} else if ("debug".equals(algorithm)) {
			t = new TransportDebug();
		}
        return t;
    }
}
