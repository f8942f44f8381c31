package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.TestHomes;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: presence between this instance ("Alice") and Bob's host (127.0.0.2), played by the test with the program's
 * own ConnectionData and Contact objects the way ClientMessageSocket and MessageManager exchange them.
 * This instance listens on 4700 and reaches Bob's host on 4701.
 */
public class PresenceTest {

    private static Prinframe pf;
    private static Contact bob;
    /** what Bob's host received: the status each "thims" carried */
    private static final List<String> statusesReceived = new ArrayList<String>();
    /** the status Bob's host answers with */
    private static volatile int bobsStatus = Contact.AVAILABLE;

    @BeforeClass
    public static void start() throws Exception {
        pf = TestHomes.start("Alice");
        Main.getConf().setServerPort(TestHomes.PEER_PORT);

        // Bob's host: answers each status message with its own contact card, as MessageManager does
        TestHomes.host("127.0.0.2", (cd, s) -> {
            if (!cd.getWantsToCall().contains("thims")) {
                return null;
            }
            synchronized (statusesReceived) {
                statusesReceived.add(cd.getForeignAudioport());
            }
            return bobsCard(bobsStatus);
        });

        bob = TestHomes.contact("Bob", "Bee", "127.0.0.2", "bob-uid");
        onEdt(() -> pf.getCl().addConctact(bob));
    }

    private static Contact bobsCard(int status) {
        Contact card = TestHomes.contact("Bob", "Bee", "127.0.0.2", "bob-uid");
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
                ContactGUI row = row(pf.getPanRecentActions(), r -> r.getCnt() == bob && r.isShowing());
                return row == null ? null : row.getLblStatTxt().getText();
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
        edt(() -> status.setSelectedIndex(1));
        waitFor("'online' at Bob's host", 10000, () -> received("1"));
        waitFor("Bob shown away", 10000, () -> text("stateabsent").equals(bobsRowText()));
        assertEquals(1, Main.getConf().getStatus());

        edt(() -> status.setSelectedIndex(0));
        waitFor("'offline' at Bob's host", 10000, () -> received("0"));
    }

    @Test
    public void aHostThatNeverAnswersDoesNotHoldMyStatusBackFromBob() throws Exception {
        // Carol's host takes the connection and answers nothing; she comes before Bob in the list
        ServerSocket carolsHost = TestHomes.host("127.0.0.3", (cd, s) -> {
            Thread.sleep(120000);
            return null;
        });
        final Contact carol = TestHomes.contact("Carol", "Sea", "127.0.0.3", "carol-uid");
        onEdt(() -> pf.getCl().addConctact(carol));
        try {
            final JComboBox<?> status = field(pf, "statusCombo");
            edt(() -> status.setSelectedIndex(2));
            waitFor("'busy' at Bob's host", 40000, () -> received("2"));
        } finally {
            onEdt(() -> pf.getCl().DeleteContact(carol));
            carolsHost.close();
        }
    }

    @Test
    public void bobsStatusChangeShowsOnHisRow() throws Exception {
        ConnectionData cd = new ConnectionData(bobsCard(Contact.OCCUPIED), "" + Contact.OCCUPIED, "0", "0", "0", "0", "0", "0", "thims");
        Socket s = TestHomes.request("127.0.0.2", cd);
        s.setSoTimeout(10000);
        Object answer = TestHomes.read(s);
        s.close();

        assertTrue("my card as the answer", answer instanceof Contact);
        waitFor("Bob shown busy", 10000, () -> text("statOccupe").equals(bobsRowText()));
        assertEquals(Contact.OCCUPIED, bob.getState());
    }
}
