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

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 9: presence between this instance ("Alice") and Bob's host (127.0.0.2), played by the test with the program's
 * own ConnectionData and Contact objects the way ClientMessageSocket and MessageManager exchange them.
 * This instance listens on 4700 and reaches Bob's host on 4701.
 */
public class PresenceTest {

    private static final int PEER_PORT = 4701;
    private static Prinframe pf;
    private static Contact bob;
    /** what Bob's host received: the status each "thims" carried */
    private static final List<String> statusesReceived = new ArrayList<String>();
    /** the status Bob's host answers with */
    private static volatile int bobsStatus = Contact.AVAILABLE;

    @BeforeClass
    public static void start() throws Exception {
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
        pf = Main.getPrinframe();
        Main.getConf().setServerPort(PEER_PORT);

        // Bob's host: answers each status message with its own contact card, as MessageManager does
        final ServerSocket server = new ServerSocket(PEER_PORT, 50, InetAddress.getByName("127.0.0.2"));
        Thread th = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    ConnectionData cd = (ConnectionData) in.readObject();
                    if (cd.getWantsToCall().contains("thims")) {
                        synchronized (statusesReceived) {
                            statusesReceived.add(cd.getForeignAudioport());
                        }
                        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                        out.writeObject(bobsCard(bobsStatus));
                        out.flush();
                        s.setSoTimeout(5000);
                        s.getInputStream().read();
                    }
                } catch (Exception e) {
                }
            }
        });
        th.setDaemon(true);
        th.start();

        bob = new Contact("Bob", "Bee", "000000", "@", "@", "127.0.0.2", 0, 0, 0, false, "");
        bob.setUniqueId("bob-uid");
        onEdt(() -> pf.getCl().addConctact(bob));
    }

    private static Contact bobsCard(int status) {
        Contact card = new Contact("Bob", "Bee", "000000", "@", "@", "127.0.0.2", 0, 0, 0, false, "");
        card.setUniqueId("bob-uid");
        card.setState(status);
        return card;
    }

    private static boolean received(String status) {
        synchronized (statusesReceived) {
            return statusesReceived.contains(status);
        }
    }

    /** the status text of Bob's row in the main window's list (its "recent" tab, shown at start) */
    private static String bobsRowText() {
        try {
            return onEdt(() -> {
                for (java.awt.Component c : pf.getPanRecentActions().getComponents()) {
                    if (c instanceof ContactGUI && ((ContactGUI) c).getCnt() == bob && c.isShowing()) {
                        return ((ContactGUI) c).getLblStatTxt().getText();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(String key) {
        return ResourceBundle.getBundle("framecapture/lang/idat").getString(key);
    }

    @Test
    public void myStatusChoiceReachesBobAndHisAnswerShowsInMyList() throws Exception {
        final JComboBox<?> status = field(pf, "statusCombo");
        bobsStatus = Contact.AWAY;
        onEdt(() -> {
            status.setSelectedIndex(1);
            return null;
        });
        waitFor("'online' at Bob's host", 10000, () -> received("1"));
        waitFor("Bob shown away", 10000, () -> text("stateabsent").equals(bobsRowText()));
        assertEquals(1, Main.getConf().getStatus());

        onEdt(() -> {
            status.setSelectedIndex(0);
            return null;
        });
        waitFor("'offline' at Bob's host", 10000, () -> received("0"));
    }

    @Test
    public void bobsStatusChangeShowsOnHisRow() throws Exception {
        Socket s = new Socket();
        s.bind(new InetSocketAddress("127.0.0.2", 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        s.setSoTimeout(10000);
        ConnectionData cd = new ConnectionData(bobsCard(Contact.OCCUPIED), "" + Contact.OCCUPIED, "0", "0", "0", "0", "0", "0", "thims");
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.writeObject(cd);
        out.flush();
        Object answer = new ObjectInputStream(s.getInputStream()).readObject();
        s.close();

        assertTrue("my card as the answer", answer instanceof Contact);
        waitFor("Bob shown busy", 10000, () -> text("statOccupe").equals(bobsRowText()));
        assertEquals(Contact.OCCUPIED, bob.getState());
    }
}
