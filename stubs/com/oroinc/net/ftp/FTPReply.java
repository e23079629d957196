// Stand-in for the old com.oroinc.net.ftp package, which no registry serves: hands on to
// commons-net's FTPReply.
package com.oroinc.net.ftp;

public final class FTPReply {
    private FTPReply() {
    }

    public static boolean isPositiveCompletion(int reply) {
        return org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(reply);
    }
}
