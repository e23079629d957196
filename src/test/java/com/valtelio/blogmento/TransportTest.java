/*
 * Tests TransportFTP and TransportSCP against an Apache FtpServer and an Apache SSHD server
 * started in-process on localhost. Each test writes two local pages, uploads them with fixed
 * credentials, stops its server in a finally block, and then checks the files on disk where the
 * server stored them. The FTP test also checks that a refused login, a missing local file and a
 * missing remote folder each raise a RuntimeException.
 */
package com.valtelio.blogmento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads to servers started here on this machine's ports 21 and 22, which the transports use.
 */
public class TransportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two pages, one in a subfolder, as publishing writes them. */
    private List writePages(File directory) throws IOException {
        // FileWriter does not create parent folders, so items must exist before its page is
        // written.
        new File(directory, "items").mkdirs();
        List files = new ArrayList();
        files.add("index.html");
        files.add("items/1_index.html");
        // Each page's text is "page " followed by its list index, which assertUploaded compares.
        for (int i = 0; i < files.size(); i++) {
            FileWriter w = new FileWriter(new File(directory, (String)files.get(i)));
            w.write("page " + i);
            w.close();
        }
        return files;
    }

    /**
     * Fixed server and credentials that both servers below accept; only the remote folder varies.
     */
    private Properties details(String remoteDir) {
        Properties p = new Properties();
        p.setProperty("server", "localhost");
        p.setProperty("username", "blogger");
        p.setProperty("password", "secret");
        p.setProperty("remoteDir", remoteDir);
        return p;
    }

    private void assertUploaded(File remoteDir) throws IOException {
        // After the upload, the remote side must hold all five page folders, although only items
        // had a page.
        assertEquals("page 0", new String(Files.readAllBytes(new File(remoteDir, "index.html").toPath())));
        assertEquals("page 1", new String(Files.readAllBytes(new File(remoteDir, "items/1_index.html").toPath())));
        String[] folders = { "days", "export", "items", "months", "subjects" };
        for (int i = 0; i < folders.length; i++) {
            assertTrue(folders[i], new File(remoteDir, folders[i]).isDirectory());
        }
    }

    /**
     * The local path gets a trailing slash because the file names are relative to it. Only a
     * RuntimeException counts as a failed upload; fail throws an AssertionError, which this catch
     * does not swallow.
     */
    private void assertFtpUploadFails(File local, List files, Properties details) {
        try {
            new TransportFTP().upload(local.getPath() + "/", files, details);
            fail("upload of " + files + " to " + details.getProperty("remoteDir") + " did not fail");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void ftpStoresThePagesUnderRemoteDir() throws Exception {
        File local = folder.newFolder("pages");
        List files = writePages(local);
        File home = folder.newFolder("home");
        // Only blog exists under the user's home, so a remoteDir of missing must be refused.
        new File(home, "blog").mkdir();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("blogger");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without write permission the server would refuse every store.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            new TransportFTP().upload(local.getPath() + "/", files, details("blog"));
            // a refused login, a missing local file and a refused transfer each fail the upload
            Properties wrongPassword = details("blog");
            wrongPassword.setProperty("password", "wrong");
            assertFtpUploadFails(local, files, wrongPassword);
            // The file list names a page that was never written locally.
            assertFtpUploadFails(local, Collections.singletonList("missing.html"), details("blog"));
            assertFtpUploadFails(local, files, details("missing"));
        } finally {
            // Stopping in finally frees port 21 even when an assertion fails.
            server.stop();
        }
        // Checked after the server stops, since the pages are plain files under its home folder.
        assertUploaded(new File(home, "blog"));
    }

    @Test
    public void scpCopiesThePagesUnderRemoteDir() throws Exception {
        File local = folder.newFolder("pages");
        List files = writePages(local);
        File remoteDir = folder.newFolder("site");

        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(22);
        // The host key is generated into the temporary folder on first use.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(folder.getRoot(), "host.key").toPath()));
        // Only this user and password pair authenticates.
        server.setPasswordAuthenticator((username, password, session) ->
                "blogger".equals(username) && "secret".equals(password));
        // scp commands are handled by the SCP factory; any other command runs as a local shell
        // process.
        server.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate(ProcessShellCommandFactory.INSTANCE).build());
        server.start();
        try {
            // The remote folder is an absolute path on this machine, because the SSH server serves
            // the local filesystem.
            new TransportSCP().upload(local.getPath() + "/", files, details(remoteDir.getPath()));
        } finally {
            server.stop();
        }
        assertUploaded(remoteDir);
    }
}
