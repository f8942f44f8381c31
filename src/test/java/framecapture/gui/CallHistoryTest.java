package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.call.callHistory.CallHistory;
import framecapture.call.callHistory.CallHistoryPanel;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.net.Socket;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 14: the contact window's call history button lists the missed and past calls of MissedCallHistory.fmcnt,
 * newest first, read again each time it is shown. The missed calls are Alice's (127.0.0.2) unanswered calls,
 * sent by the test the way ClientMessageSocket sends them; the past call is written as CallPanel.closeCall writes it.
 */
public class CallHistoryTest {

    /** Alice calls and nobody answers (the ring dialog times out); Bob's missed-call message is closed */
    private static void unansweredCallFromAlice() throws Exception {
        Socket s = TestHomes.request("127.0.0.2", new ConnectionData(TestHomes.contact("Alice", "", "127.0.0.2", ""),
                "20000", "20010", "20020", "21000", "21020", "21010", "4700",
                "call" + MyConfigurations.getAudioChatString() + MyConfigurations.getAudioReceiveString()));
        final AnswerCallGUI ring = awaitWindow("the call to ring", 10000, AnswerCallGUI.class, w -> true);
        // Disposing directly saves waiting the 60 s timeout.
        edt(ring::disposeCall); // what its 60 s timer does
        closeMessage();
        // The reply Alice's socket receives once the call went unanswered.
        assertEquals("p", TestHomes.read(s));
        s.close();
    }

    /** presses the contact window's call history button and returns the rows of the window it opens */
    private static String[][] historyWindow(ContactList cl) throws Exception {
        final JTabbedPane tabs = field(cl, "optionTab");
        assertTrue(tabs.isEnabled());
        edt(() -> tabs.setSelectedIndex(0)); // the "Calls" tab
        click(cl, "jButton3");
        final CallHistoryPanel panel = field(cl, "callHistPanel");
        waitFor("the history window", 5000, () -> panel.isShowing());
        return onEdt(() -> {
            JTable t = find(panel, JTable.class).get(0);
            String[][] rows = new String[t.getRowCount()][t.getColumnCount()];
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    rows[r][c] = String.valueOf(t.getValueAt(r, c));
                }
            }
            return rows;
        });
    }

    @Test
    public void historyButtonListsMissedAndPastCallsNewestFirstAndShowsNewOnesWhenOpenedAgain() throws Exception {
        Prinframe pf = TestHomes.start("Bob");
        ContactList cl = pf.getCl();
        ResourceBundle bundle = GlobalFunctions.getAppBundle();

        unansweredCallFromAlice();
        // Makes the next history entry dated more than a second after the missed call.
        Thread.sleep(1100);
        Contact alice = null;
        for (Contact c : cl.getListeContact()) {
            if (c != null && "127.0.0.2".equals(c.getIpAdresse())) {
                alice = c;
            }
        }
        // Date(65000) is the call's duration: 65 000 ms shows as 0:01:05.
        new CallHistory().add(MyConfigurations.me, alice, new Date(65000), CallHistory.EmittedCallType);

        // The call history button lives in the contact window, so that window opens first.
        click(pf, "jButton3"); // the toolbar's contacts button opens the contact window
        String[][] rows = historyWindow(cl);
        assertEquals(2, rows.length);
        assertEquals(bundle.getString("CallHistoryPanel.emitted.text"), rows[0][0]);
        assertEquals("0:01:05", rows[0][3]);
        assertEquals(bundle.getString("CallHistoryPanel.missed.text"), rows[1][0]);
        // A missed call has no duration.
        assertEquals("", rows[1][3]);
        for (String[] row : rows) {
            assertTrue(row[1], row[1].startsWith("Alice") && row[1].endsWith("(127.0.0.2)"));
        }

        // Dates the new missed call more than a second after the emitted one, so it sorts first.
        Thread.sleep(1100);
        unansweredCallFromAlice();
        rows = historyWindow(cl);
        // Three rows show the file is read again when the window is shown again.
        assertEquals(3, rows.length);
        assertEquals(bundle.getString("CallHistoryPanel.missed.text"), rows[0][0]);
    }
}
