/*
 * Uploads publish's output over SCP with Apache MINA SSHD. It starts an SSH client, opens a
 * password-authenticated session to the server, and makes the five page folders under remoteDir in
 * one remote mkdir -p. It then copies each listed file from directory to the same relative path
 * under remoteDir. It reads the keys server, username, password and remoteDir, and reports
 * TransportFTP's key list as its own.
 */
package com.valtelio.blogmento;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.scp.client.ScpClient;
import org.apache.sshd.scp.client.ScpClientCreator;

/**
 * Uploads files over SCP to port 22 of the server, with the same keys as TransportFTP.
 */
public class TransportSCP implements Transport {
    /**
     * Milliseconds allowed separately for connecting and for authenticating.
     */
    private static final long TIMEOUT = 30000;

    public List getParameterList() {
        return new TransportFTP().getParameterList();
    }

    public void upload(String directory, List fileList, Properties protocolDetails) {
        Logger.log("TransportSCP.upload(" + directory + "," + fileList + ")");
        String server = protocolDetails.getProperty("server");
        String username = protocolDetails.getProperty("username");
        String password = protocolDetails.getProperty("password");
        // Adds a slash so file names can be appended: "/var/www" becomes "/var/www/".
        String remoteDir = Utilities.addTrailingSlashIfNecessary(protocolDetails.getProperty("remoteDir"));
        SshClient client = SshClient.setUpDefaultClient();
        client.start();
        try {
            ClientSession session = client.connect(username, server, 22).verify(TIMEOUT).getSession();
            try {
                session.addPasswordIdentity(password);
                session.auth().verify(TIMEOUT);
                System.out.println("Connected to " + server + ".");
                // The same subdirectories as TransportFTP makes, under remoteDir.
                session.executeRemoteCommand("mkdir -p " + remoteDir + "days " + remoteDir + "export "
                        + remoteDir + "items " + remoteDir + "months " + remoteDir + "subjects");
                ScpClient scp = ScpClientCreator.instance().createScpClient(session);
                Iterator itr = fileList.iterator();
                while (itr.hasNext()) {
                    String fileName = (String)itr.next();
                    Logger.log("remoteFile:" + remoteDir + fileName);
                    // fileName is relative, such as items/7_index.html, so its folder must exist
                    // before the upload; the mkdir above creates it.
                    scp.upload(directory + fileName, remoteDir + fileName);
                }
            } finally {
                session.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is turned into an unchecked exception, which publish catches and
            // reports in a popup.
            throw new RuntimeException("Could not upload to " + server + ": " + e.getMessage());
        } finally {
            // The client is stopped on every path, including failures.
            client.stop();
        }
    }
}
