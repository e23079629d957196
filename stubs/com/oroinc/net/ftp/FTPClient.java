// Stand-in for the old com.oroinc.net.ftp package, which no registry serves: commons-net's
// FTPClient does the FTP work; this adds the old listener type and the old closed-connection
// exception that TransportFTP catches.
package com.oroinc.net.ftp;

import java.io.IOException;

import com.oroinc.net.ProtocolCommandEvent;
import com.oroinc.net.ProtocolCommandListener;

public class FTPClient extends org.apache.commons.net.ftp.FTPClient {

    public void addProtocolCommandListener(final ProtocolCommandListener listener) {
        super.addProtocolCommandListener(new org.apache.commons.net.ProtocolCommandListener() {
            public void protocolCommandSent(org.apache.commons.net.ProtocolCommandEvent event) {
                listener.protocolCommandSent(new ProtocolCommandEvent(event.getSource(),
                        event.getCommand(), event.getMessage()));
            }

            public void protocolReplyReceived(org.apache.commons.net.ProtocolCommandEvent event) {
                listener.protocolReplyReceived(new ProtocolCommandEvent(event.getSource(),
                        null, event.getMessage()));
            }
        });
    }

    public int sendCommand(String command, String args) throws IOException {
        try {
            return super.sendCommand(command, args);
        } catch (org.apache.commons.net.ftp.FTPConnectionClosedException e) {
            throw new FTPConnectionClosedException(e.getMessage());
        }
    }
}
