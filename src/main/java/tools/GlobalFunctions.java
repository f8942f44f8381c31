/*
 * Application-wide helpers: the data and program folders, the language bundle and icon, and the
 * current device detection window. They also give access to the audio and video session addresses
 * kept by MyConfigurations, scan the local networks for hosts that answer, and save or load
 * objects either as XML or by Java serialization. The save helpers create missing parent folders
 * and report failures only with a dialog. The load helpers return null on any failure, so callers
 * must handle null. SaveConfigurations writes the configuration through saveObject to the file
 * named by MyConfigurations.getMainPageConfigFile().
 */
package tools;

import framecapture.MyConfigurations;
import framecapture.gui.DeviceDetectionGUI;

import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.media.rtp.SessionAddress;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Functions and values shared by the whole application
 */
public class GlobalFunctions {

    /** folder of the application's data (contacts, settings, history), ends with a separator */
    public static String DEFAULT_STORAGE_FILE_FOLDER = System.getProperty("user.home") + File.separator + "framecap" + File.separator;
    /** folder holding the program (its classes or its jar), ends with a separator */
    public static String DEFAULT_JAR_POSITION_FOLDER = jarFolder();
    /** record with the recording schedules (menu "apply recording schedules") */
    public static boolean APPLY_GLOBAL_RECORD_CONFIGS = true;
    /** the classes taken from another host's messages (connection data, contacts, groups, chat lines) */
    public static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
            "framecapture.modele.*;java.lang.Boolean;java.lang.Object;java.util.Date;java.util.ArrayList;java.io.File;!*");
    /** the last capture device detection window */
    public static DeviceDetectionGUI jmfDevice = null;

    /**
     * Uses the location the class was loaded from: a jar file gives its parent folder, and a class
     * folder is used as it is. If that location can't be turned into a file, the working directory
     * is used.
     */
    private static String jarFolder() {
        try {
            File f = new File(GlobalFunctions.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (f.isFile()) {
                f = f.getParentFile();
            }
            return f.getAbsolutePath() + File.separator;
        } catch (Exception e) {
            return System.getProperty("user.dir") + File.separator;
        }
    }

    /**
     * Debug print
     * @param o what to print
     */
    public static void p(Object o) {
        System.out.println(o);
    }

    public static ResourceBundle getAppBundle() {
        return ResourceBundle.getBundle("framecapture/lang/idat");
    }

    public static ImageIcon getAppIconImage() {
        // A missing icon resource yields a blank transparent 16 by 16 image, so callers get an
        // icon in both cases.
        URL url = GlobalFunctions.class.getResource("/framecapture/image/call.png");
        if (url != null) {
            return new ImageIcon(url);
        }
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Synchronized so that two threads saving the configuration through this method don't write
     * the file at the same time.
     */
    public static synchronized void SaveConfigurations(MyConfigurations conf) {
        saveObject(MyConfigurations.getMainPageConfigFile(), conf);
    }

    public static boolean isWindows() {
        // Matches the os.name property without regard to case.
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    /**
     * Opens the window that detects the capture devices (not modal)
     */
    public static void showDetectCaptureDeviceWindow() {
        // Each call makes a new window and replaces the stored one, so the field refers only to
        // the latest.
        jmfDevice = new DeviceDetectionGUI();
        jmfDevice.setLocationRelativeTo(null);
        jmfDevice.setVisible(true);
    }

    public static SessionAddress getLocalAudioSessionAddress() {
        return MyConfigurations.getLocalAudioAddres();
    }

    public static SessionAddress getDestinationAudioSessionAddress() {
        return MyConfigurations.getDestAudioAddres();
    }

    public static SessionAddress getLocalVideoSessionAddress() {
        return MyConfigurations.getLocalVideoAddres();
    }

    public static SessionAddress getDestinationVideoSessionAddress() {
        return MyConfigurations.getDestVideoAddres();
    }

    /**
     * Lists the hosts that answer on the local networks of this machine (at most the 254 hosts of
     * each interface's /24), this machine excluded
     */
    public static Collection<InetAddress> allIPAddresses() throws UnknownHostException {
        // Filled from the pool threads, hence the synchronized list; tried is used only on the
        // calling thread.
        final Collection<InetAddress> ret = Collections.synchronizedList(new ArrayList<InetAddress>());
        Collection<InetAddress> tried = new HashSet<InetAddress>();
        ExecutorService pool = Executors.newFixedThreadPool(64);
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback and down interfaces are skipped.
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    byte[] own = ia.getAddress().getAddress();
                    // Only four-byte IPv4 addresses are scanned.
                    if (own.length != 4) {
                        continue;
                    }
                    int prefix = Math.max(ia.getNetworkPrefixLength(), 24);
                    int base = ((own[0] & 0xff) << 24) | ((own[1] & 0xff) << 16) | ((own[2] & 0xff) << 8) | (own[3] & 0xff);
                    // For prefix 24 the mask is 0xFFFFFF00, which keeps the network part of base
                    // and clears the host byte.
                    int mask = prefix == 32 ? -1 : ~((1 << (32 - prefix)) - 1);
                    // Skips the network address (host 0) and the broadcast address (all host bits
                    // set), so a /31 or /32 yields no hosts to try.
                    for (int i = 1; i < (1 << (32 - prefix)) - 1; i++) {
                        int ip = (base & mask) | i;
                        final InetAddress a = InetAddress.getByAddress(new byte[]{(byte) (ip >> 24), (byte) (ip >> 16), (byte) (ip >> 8), (byte) ip});
                        // one of this machine's own addresses (on any interface), or already tried
                        if (NetworkInterface.getByInetAddress(a) != null || !tried.add(a)) {
                            continue;
                        }
                        pool.execute(new Runnable() {
                            public void run() {
                                try {
                                    // Each probe waits up to one second, and at most 64 probes run
                                    // at once.
                                    if (a.isReachable(1000)) {
                                        ret.add(a);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
            // Shutdown lets the queued probes run, but results are taken after at most one minute,
            // and probes that finish later are left out of the returned list.
            pool.shutdown();
            pool.awaitTermination(1, TimeUnit.MINUTES);
        } catch (UnknownHostException e) {
            // Rethrown as declared; other failures, such as socket errors, are printed and the
            // hosts found so far are returned.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shuts the pool down even when the scan stops early on an exception.
            pool.shutdown();
        }
        // Returns a copy, so probes that finish late don't change the caller's list.
        return new ArrayList<InetAddress>(ret);
    }

    public static void saveObjectAsXml(File f, Object o) {
        // Creates the file's parent folders first; the absolute path gives even a bare relative
        // name a parent.
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
            enc.writeObject(o);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is only shown in a dialog and not thrown, so callers can't tell that the
            // save failed.
            JOptionPane.showMessageDialog(null, "Enregistrement échoue");
        }
    }

    public static Object loadObjectFromXml(File f) {
        try (XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)))) {
            return dec.readObject();
        } catch (Exception e) {
            // Any failure, including a missing or malformed file, gives null.
            return null;
        }
    }

    public static void saveObject(File f, Object o) {
        // Same folder creation and failure dialog as saveObjectAsXml, but the object is written
        // with Java serialization.
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeObject(o);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Enregistrement échoue");
        }
    }

    public static Object loadObject(File f) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            return in.readObject();
        } catch (Exception e) {
            // A missing file, unreadable content or an unknown class all give null.
            return null;
        }
    }
}
