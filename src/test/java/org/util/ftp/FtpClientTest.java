package org.util.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.util.ftp.net.FtpClient;

/** FtpClient against Apache FtpServer on loopback. */
public class FtpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private File home, local;
    private FtpClient client;
    private final IRemoteFileFilter txt = name -> ((String) name).endsWith(".txt");

    @Before
    public void start() throws Exception {
        home = tmp.newFolder("home");
        local = tmp.newFolder("local");
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Arrays.asList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FileSystemFactory files = new NativeFileSystemFactory();
        factory.setFileSystem(u -> (FileSystemView) listing(files.createFileSystemView(u), FileSystemView.class));
        server = factory.createServer();
        server.start();

        client = new FtpClient();
        client.setHost("127.0.0.1");
        client.setPort(port);
        client.setUsername("user");
        client.setPassword("secret");
        client.setClientDirectory(local.getPath() + File.separator);
        client.init();
    }

    /** Lists evil.txt as "../evil.txt", a name that is not a plain file name; locked.txt can't be read or written. */
    private static Object listing(Object real, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().matches("create(In|Out)putStream") && ((FtpFile) real).getName().equals("locked.txt")) {
                throw new IOException("locked");
            }
            Object r = m.invoke(real, args);
            if (r instanceof FtpFile) return listing(r, FtpFile.class);
            if (m.getName().equals("listFiles")) {
                List<Object> list = new ArrayList<Object>();
                for (Object f : (List<?>) r) list.add(listing(f, FtpFile.class));
                return list;
            }
            return "evil.txt".equals(r) && m.getName().equals("getName") ? "../evil.txt" : r;
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** Whether this process still holds a file under dir open. */
    public static boolean opened(File dir) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).startsWith(dir.getCanonicalPath())) return true;
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }

    interface Step {
        void run() throws Exception;
    }

    private static void refused(Step step, String message) {
        try {
            step.run();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void listAndDownload() throws Exception {
        write(home, "a.txt", "alpha\r\n");
        write(home, "b.txt", "beta");
        write(home, "locked.txt", "l");
        write(home, "c.log", "log");
        write(home, "evil.txt", "evil");
        assertEquals(Arrays.asList("a.txt", "b.txt"), client.listNames(name -> ((String) name).matches("[a-z]\\.txt")));

        client.downloadFile("a.txt");
        assertEquals("alpha\r\n", read(local, "a.txt"));
        assertTrue(new File(home, "a.txt").exists());

        client.downloadFiles(txt, true);
        assertEquals("beta", read(local, "b.txt"));
        assertFalse(new File(home, "b.txt").exists());
        assertTrue(new File(home, "locked.txt").exists());
        assertFalse(opened(local));
        assertTrue(new File(home, "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void uploads() throws Exception {
        client.uploadFile(write(tmp.getRoot(), "one.txt", "1\r\n"));
        assertEquals("1\r\n", read(home, "one.txt"));
        refused(() -> client.uploadFile(write(local, "locked.txt", "l")), "Upload file locked.txt failed");

        write(local, "two.txt", "2");
        write(local, "keep.log", "k");
        client.uploadFiles(f -> f.getName().endsWith(".txt"), true);
        assertEquals("2", read(home, "two.txt"));
        assertFalse(new File(local, "two.txt").exists());
        assertTrue(new File(local, "locked.txt").exists());
        assertFalse(opened(local));

        write(local, "three.txt", "3");
        File backup = new File(tmp.getRoot(), "backup");
        client.uploadFiles(f -> f.getName().endsWith(".txt"), backup.getPath());
        assertEquals("3", read(home, "three.txt"));
        assertEquals("3", read(backup, "three.txt"));
        assertFalse(new File(local, "three.txt").exists());
        assertTrue(new File(local, "keep.log").exists());
        assertTrue(new File(local, "locked.txt").exists());
        assertFalse(opened(tmp.getRoot()));
    }

    @Test
    public void mkDirAndDelete() throws Exception {
        write(home, "old.txt", "o");
        assertTrue(client.mkDir("inbox"));
        assertTrue(new File(home, "inbox").isDirectory());
        assertTrue(client.delete("old.txt"));
        assertFalse(new File(home, "old.txt").exists());
    }

    @Test
    public void wrongLoginOrFolderIsRefused() throws Exception {
        write(home, "old.txt", "o");
        client.setServerDirectory("/missing");
        refused(() -> client.delete("old.txt"), "Cannot change to /missing");
        client.setServerDirectory(null);
        client.setPassword("wrong");
        refused(() -> client.delete("old.txt"), "connect to ftp-server failure");
        assertTrue(new File(home, "old.txt").exists());
    }
}
