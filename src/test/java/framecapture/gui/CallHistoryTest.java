package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.call.callHistory.CallHistory;
import framecapture.call.callHistory.CallHistoryPanel;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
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

    private static void click(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Alice calls and nobody answers (the ring dialog times out); Bob's missed-call message is closed */
    private static void unansweredCallFromAlice() throws Exception {
        Socket s = new Socket();
        s.bind(new InetSocketAddress("127.0.0.2", 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        ConnectionData cd = new ConnectionData();
        cd.setContact(new Contact("Alice", "", "000000", "@", "@", "127.0.0.2", 0, 0, 0, false, ""));
        cd.setForeignAudioport("20000");
        cd.setForeignVideoport("20010");
        cd.setForeignMessageport("20020");
        cd.setAudioPort("21000");
        cd.setVideoPort("21010");
        cd.setMessagePort("21020");
        cd.setClientPort("4700");
        cd.setWantsToCall("call" + MyConfigurations.getAudioChatString() + MyConfigurations.getAudioReceiveString());
        new ObjectOutputStream(s.getOutputStream()).writeObject(cd);
        final AnswerCallGUI[] ring = new AnswerCallGUI[1];
        waitFor("the call to ring", 10000, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof AnswerCallGUI && w.isShowing() && w.isDisplayable()) {
                    ring[0] = (AnswerCallGUI) w;
                }
            }
            return ring[0] != null;
        });
        onEdt(() -> {
            ring[0].disposeCall(); // what its 60 s timer does
            return null;
        });
        waitFor("the missed-call message", 10000, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && w.isDisplayable() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    w.dispose();
                    return true;
                }
            }
            return false;
        });
        assertEquals("p", new ObjectInputStream(s.getInputStream()).readObject());
        s.close();
    }

    /** presses the contact window's call history button and returns the rows of the window it opens */
    private static String[][] historyWindow(ContactList cl) throws Exception {
        final JTabbedPane tabs = field(cl, "optionTab");
        assertTrue(tabs.isEnabled());
        onEdt(() -> {
            tabs.setSelectedIndex(0); // the "Calls" tab
            return null;
        });
        click(cl, "jButton3");
        final CallHistoryPanel panel = field(cl, "callHistPanel");
        waitFor("the history window", 5000, () -> panel.isShowing());
        return onEdt(() -> {
            JTable t = find(panel);
            String[][] rows = new String[t.getRowCount()][t.getColumnCount()];
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    rows[r][c] = String.valueOf(t.getValueAt(r, c));
                }
            }
            return rows;
        });
    }

    private static JTable find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTable) {
                return (JTable) k;
            }
            if (k instanceof Container && find((Container) k) != null) {
                return find((Container) k);
            }
        }
        return null;
    }

    @Test
    public void historyButtonListsMissedAndPastCallsNewestFirstAndShowsNewOnesWhenOpenedAgain() throws Exception {
        TestHomes.clear();
        MyConfigurations conf = new MyConfigurations();
        conf.setNompre("Bob");
        conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
        conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
        conf.setIsAudioEnabled(false);
        conf.setIsVideoEnabled(false);
        conf.getStorageDoc().mkdirs();
        GlobalFunctions.SaveConfigurations(conf);
        Main.main(new String[0]);
        Prinframe pf = Main.getPrinframe();
        ContactList cl = pf.getCl();
        ResourceBundle bundle = GlobalFunctions.getAppBundle();

        unansweredCallFromAlice();
        Thread.sleep(1100);
        Contact alice = null;
        for (Contact c : cl.getListeContact()) {
            if (c != null && "127.0.0.2".equals(c.getIpAdresse())) {
                alice = c;
            }
        }
        new CallHistory().add(MyConfigurations.me, alice, new Date(65000), CallHistory.EmittedCallType);

        click(pf, "jButton3"); // the toolbar's contacts button opens the contact window
        String[][] rows = historyWindow(cl);
        assertEquals(2, rows.length);
        assertEquals(bundle.getString("CallHistoryPanel.emitted.text"), rows[0][0]);
        assertEquals("0:01:05", rows[0][3]);
        assertEquals(bundle.getString("CallHistoryPanel.missed.text"), rows[1][0]);
        assertEquals("", rows[1][3]);
        for (String[] row : rows) {
            assertTrue(row[1], row[1].startsWith("Alice") && row[1].endsWith("(127.0.0.2)"));
        }

        Thread.sleep(1100);
        unansweredCallFromAlice();
        rows = historyWindow(cl);
        assertEquals(3, rows.length);
        assertEquals(bundle.getString("CallHistoryPanel.missed.text"), rows[0][0]);
    }
}
