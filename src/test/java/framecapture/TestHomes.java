package framecapture;

import framecapture.gui.Prinframe;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import tools.GlobalFunctions;

/**
 * Test helper: the data folder of the test's user.home (set by the build), the program started on it, and the other
 * hosts played by the tests over the program's message sockets (the program listens on 4700, the hosts on PEER_PORT)
 */
public class TestHomes {

    /**
     * Differs from the program's 4700. Played hosts bind to their own 127.0.0.x address, so
     * several can share this port.
     */
    public static final int PEER_PORT = 4701;

    /** what a played host does with a request on its message port: returns the answer, or null for none */
    public interface Peer {
        Object answer(ConnectionData request, Socket s) throws Exception;
    }

    public static void clear() {
        // The program's data folder is "framecap" under user.home.
        delete(new File(System.getProperty("user.home"), "framecap"));
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty. Failures
     * are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** the settings of a first run once the device dialog is answered with no device (so that no device dialog opens) */
    public static MyConfigurations firstRun(String name) {
        clear();
        MyConfigurations conf = new MyConfigurations();
        if (name != null) {
            conf.setNompre(name);
        }
        // Storage set and audio and video off, so the program opens no device dialog on start.
        conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
        conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
        conf.setIsAudioEnabled(false);
        conf.setIsVideoEnabled(false);
        return conf;
    }

    /** saves those settings and starts the program on them; returns its main window */
    public static Prinframe start(MyConfigurations conf) throws Exception {
        // The storage folder must exist before the program starts on these settings.
        conf.getStorageDoc().mkdirs();
        GlobalFunctions.SaveConfigurations(conf);
        Main.main(new String[0]);
        return Main.getPrinframe();
    }

    /** starts the program with the settings of a first run, my name given */
    public static Prinframe start(String name) throws Exception {
        return start(firstRun(name));
    }

    /** starts the program with the settings of a first run, no name set */
    public static Prinframe start() throws Exception {
        return start(firstRun(null));
    }

    /** the settings as saved in the data folder */
    public static MyConfigurations saved() {
        return (MyConfigurations) GlobalFunctions.loadObject(MyConfigurations.getMainPageConfigFile());
    }

    /** the contacts saved in contact.fmcnt (read again while another thread is writing it) */
    public static List<Contact> savedContacts() {
        Contact[] all;
        // Loading gives null while the file is half written by another thread, so it is read again
        // until it parses.
        while ((all = (Contact[]) GlobalFunctions.loadObjectFromXml(MyConfigurations.getContactFileList())) == null) {
            Thread.yield();
        }
        List<Contact> ret = new ArrayList<Contact>();
        for (Contact c : all) {
            // The saved array can hold empty (null) slots.
            if (c != null) {
                ret.add(c);
            }
        }
        return ret;
    }

    public static Contact contact(String name, String surname, String ip, String uid) {
        Contact c = new Contact(name, surname, "000000", "@", "@", ip, 0, 0, 0, false, "");
        c.setUniqueId(uid);
        return c;
    }

    public static void daemon(Runnable r) {
        Thread th = new Thread(r);
        th.setDaemon(true);
        th.start();
    }

    /**
     * a host at that address listening on PEER_PORT, one connection a thread as MessageManager does: each request is
     * given to the peer, its answer sent back, then the connection kept until the program closes it (5 s at most)
     */
    public static ServerSocket host(String ip, final Peer peer) throws Exception {
        // Bound to ip so the program sees the host at that address. Closing the returned socket
        // stops the host.
        final ServerSocket server = new ServerSocket(PEER_PORT, 50, InetAddress.getByName(ip));
        daemon(() -> {
            while (true) {
                final Socket accepted;
                try {
                    accepted = server.accept();
                } catch (Exception e) {
                    return;
                }
                daemon(() -> {
                    try (Socket s = accepted) {
                        Object answer = peer.answer((ConnectionData) read(s), s);
                        if (answer != null) {
                            send(s, answer);
                            // Keeps the connection until the program closes it (read returns -1)
                            // or 5 s pass, then try-with-resources closes it.
                            s.setSoTimeout(5000);
                            s.getInputStream().read();
                        }
                    } catch (Exception e) {
                    }
                });
            }
        });
        return server;
    }

    /**
     * writes o as ClientMessageSocket and MessageManager do, the stream header and the object in one piece (a header
     * alone makes ClientMessageSocket wait a second a time until the object comes)
     */
    public static void send(Socket s, Object o) throws IOException {
        // The buffer holds the stream header until flush, so header and object go out in one
        // write.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
        out.writeObject(o);
        out.flush();
    }

    public static Object read(Socket s) throws Exception {
        // A fresh stream per message matches send, which writes a new header each time.
        return new ObjectInputStream(s.getInputStream()).readObject();
    }

    /** another host's request to the program's message server, from that address; the connection is left open */
    public static Socket request(String fromIp, ConnectionData cd) throws Exception {
        Socket s = new Socket();
        // Binding to fromIp makes the program see the request coming from that host.
        s.bind(new InetSocketAddress(fromIp, 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        send(s, cd);
        return s;
    }

    /** whether nothing receives on that UDP port any more */
    public static boolean udpPortFree(int port) {
        try {
            // Binding succeeds only when nothing holds the port.
            new DatagramSocket(port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
