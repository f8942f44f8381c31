package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 23: File > quit asks, saves the contacts and tells every contact that I left before the program ends.
 * Two contacts on hosts played by the test with the program's own objects: Carol (127.0.0.3), whose host takes a
 * second to answer, and Bob (127.0.0.2) after her. This instance listens on 4700 and reaches them on 4701.
 * The end of the program (System.exit) is stopped by a security manager that records what Bob had heard by then.
 */
public class QuitTest {

    private static final int PEER_PORT = 4701;

    /** a host that answers status messages with its card after a delay, and remembers whether it was told "left" */
    private static AtomicBoolean host(String ip, final long answerDelay) throws Exception {
        final AtomicBoolean toldLeft = new AtomicBoolean();
        final ServerSocket server = new ServerSocket(PEER_PORT, 50, InetAddress.getByName(ip));
        Thread th = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    ConnectionData cd = (ConnectionData) new ObjectInputStream(s.getInputStream()).readObject();
                    if (cd.getWantsToCall().contains("thims") && "0".equals(cd.getForeignAudioport())) {
                        toldLeft.set(true);
                    }
                    Thread.sleep(answerDelay);
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    out.writeObject(card("Someone", ip));
                    out.flush();
                    s.setSoTimeout(5000);
                    s.getInputStream().read();
                } catch (Exception e) {
                }
            }
        });
        th.setDaemon(true);
        th.start();
        return toldLeft;
    }

    private static Contact card(String name, String ip) {
        Contact c = new Contact(name, "", "000000", "@", "@", ip, 0, 0, 0, false, "");
        c.setUniqueId(name + "-uid");
        c.setState(Contact.AVAILABLE);
        return c;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("removal")
    public void quitTellsEveryContactBeforeTheProgramEnds() throws Exception {
        TestHomes.clear();
        MyConfigurations conf = new MyConfigurations();
        conf.setNompre("Alice");
        conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
        conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
        conf.setIsAudioEnabled(false);
        conf.setIsVideoEnabled(false);
        conf.getStorageDoc().mkdirs();
        GlobalFunctions.SaveConfigurations(conf);
        Main.main(new String[0]);
        final Prinframe pf = Main.getPrinframe();
        Main.getConf().setServerPort(PEER_PORT);

        AtomicBoolean bobToldLeft = host("127.0.0.2", 0);
        host("127.0.0.3", 1000);
        // added last, so Carol comes first in the list the program walks
        onEdt(() -> pf.getCl().addConctact(card("Bob", "127.0.0.2")));
        onEdt(() -> pf.getCl().addConctact(card("Carol", "127.0.0.3")));

        final AtomicBoolean exited = new AtomicBoolean();
        final AtomicBoolean bobToldBeforeExit = new AtomicBoolean();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (!exited.getAndSet(true)) {
                    bobToldBeforeExit.set(bobToldLeft.get());
                    throw new SecurityException("the test keeps the program running");
                }
            }
        });
        try {
            final AbstractButton quit = field(pf, "jMenuItem5");
            EventQueue.invokeLater(() -> quit.doClick());
            final String yes = UIManager.getString("OptionPane.yesButtonText");
            final AbstractButton[] yesButton = new AbstractButton[1];
            waitFor("the question whether to quit", 10000, () -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && button((Container) w, yes) != null) {
                        yesButton[0] = button((Container) w, yes);
                        return true;
                    }
                }
                return false;
            });
            onEdt(() -> {
                yesButton[0].doClick();
                return null;
            });
            waitFor("the program ending", 15000, () -> exited.get());
        } finally {
            System.setSecurityManager(null);
        }

        assertTrue("Bob told that I left before the program ended", bobToldBeforeExit.get());
        String saved = new String(Files.readAllBytes(MyConfigurations.getContactFileList().toPath()));
        assertTrue("contacts saved", saved.contains("127.0.0.2") && saved.contains("127.0.0.3"));
    }
}
