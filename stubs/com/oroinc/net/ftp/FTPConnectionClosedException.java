// Stand-in for the old com.oroinc.net.ftp package, which no registry serves: thrown by
// FTPClient when the server closes the connection.
package com.oroinc.net.ftp;

import java.io.IOException;

public class FTPConnectionClosedException extends IOException {
    public FTPConnectionClosedException(String message) {
        super(message);
    }
}
