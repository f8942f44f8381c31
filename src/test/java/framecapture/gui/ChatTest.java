/*
 * Tests that run one after another in name order on one running program and share its state: the
 * main window, Bob's contact card, the call requests and chat lines Bob's host has received, Bob's
 * writer to the program's chat port, and the sockets of Bob's chat ports. Bob's host, started once
 * before the tests, answers each "call" by opening a line reader on the message port named in the
 * request. Each test then works the chat window as a user would and checks what arrives at Bob's
 * side, in the window and in the saved history. t2, t4, t5 and t6 take Bob's chat window as an
 * earlier test left it; t3 opens it only if it is missing.
 */
package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.TestHomes;
import framecapture.gui.mycomponent.ChatEditor;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;
import framecapture.modele.MessageHistory;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JWindow;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10: text chat between this instance ("Alice") and Bob's host (127.0.0.2), played by the test the way
 * MessageManager and ChatMessageManager answer: the "call" request (ConnectionData) is accepted, the program then
 * writes its lines to Bob's chat port and Bob writes his to the program's chat port, each line ending with '\r'; a
 * file ("sendFile" request) is taken whole.
 * This instance listens on 4700 and reaches Bob's host on 4701.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    private static Prinframe pf;
    private static Contact bob;
    /** the "call" requests Bob's host received */
    private static final List<ConnectionData> calls = new ArrayList<ConnectionData>();
    /** the lines Bob's host received on its chat port, in order */
    private static final List<String> linesAtBob = new ArrayList<String>();
    /** Bob's connection to the program's chat port */
    private static Writer bobSays;
    /** the sockets of Bob's chat ports, closed when his host restarts */
    private static final List<java.io.Closeable> bobsChatSockets = new ArrayList<java.io.Closeable>();

    @BeforeClass
    public static void start() throws Exception {
        pf = TestHomes.start("Alice");
        // From here on the settings report PEER_PORT, the port TestHomes.host below listens on.
        Main.getConf().setServerPort(TestHomes.PEER_PORT);

        // Bob's host: accepts a chat request and opens its chat port where the program said it would write
        TestHomes.host("127.0.0.2", (cd, s) -> {
            // A file request gets "ok", then every byte until the program closes its side;
            // returning null stops TestHomes.host from sending a second answer or keeping the
            // connection.
            if (cd.getWantsToCall().equals("sendFile")) {
                TestHomes.send(s, "ok");
                s.getInputStream().readAllBytes();
                return null;
            }
            // Any other request that is not a call gets a new card with Bob's address and the
            // AVAILABLE state.
            if (!cd.getWantsToCall().startsWith("call")) {
                return card();
            }
            // The chat listener is opened before the request is recorded and before the answer
            // goes back, so once a new entry shows in calls, Bob's port for it is already
            // accepting.
            listenForLines(Integer.parseInt(cd.getMessagePort()));
            synchronized (calls) {
                calls.add(cd);
            }
            // The answer starts with "a"; t3 checks the program's own answer to Bob the same way.
            return "a\r\n";
        });

        bob = card();
        // Bob's history file, cut short when it was last written
        MessageHistory h = new MessageHistory(bob, bob.getIpAdresse(), bob.getLocalName());
        // fetchList runs first so that getStorageFile gives the path of Bob's history file, which
        // is then overwritten with the cut bytes.
        h.fetchList();
        historyFile = new File(h.getStorageFile());
        Files.write(historyFile.toPath(), CUT_HISTORY);
        // addConctact runs on the event thread; the rows are later found by identity with this
        // same bob object.
        onEdt(() -> pf.getCl().addConctact(bob));
    }

    /**
     * Compared byte for byte in t1 with the ".old" file the program keeps beside the history.
     */
    private static final byte[] CUT_HISTORY = {(byte) 0xac, (byte) 0xed, 0, 5, 0x73, 0x72};
    private static File historyFile;

    /**
     * Each call builds a new Contact with the same name, address and "bob-uid"; t3 sends one as
     * the sender of its request.
     */
    private static Contact card() {
        Contact c = TestHomes.contact("Bob", "Bee", "127.0.0.2", "bob-uid");
        c.setState(Contact.AVAILABLE);
        return c;
    }

    /** Bob's chat port: every connection the program opens there is read line by line ('\r' ends a line) */
    private static void listenForLines(int port) throws Exception {
        // Bound to Bob's address at the port from the request, so each call request opens one more
        // server socket.
        final ServerSocket chat = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.2"));
        // Kept so that t2 can close the server socket and every connection it accepted, as a
        // restart of Bob's host would.
        synchronized (bobsChatSockets) {
            bobsChatSockets.add(chat);
        }
        TestHomes.daemon(() -> {
            while (true) {
                try {
                    // Each accepted connection gets its own reader thread; the accept loop ends
                    // when the server socket is closed and accept throws.
                    Socket accepted = chat.accept();
                    synchronized (bobsChatSockets) {
                        bobsChatSockets.add(accepted);
                    }
                    final InputStream in = accepted.getInputStream();
                    TestHomes.daemon(() -> {
                        try {
                            StringBuilder line = new StringBuilder();
                            // Bytes are taken one at a time as chars, which is enough for the
                            // ASCII lines sent here. The '\n' characters stay inside the lines:
                            // "…</html>\n  \r\n" gives "…</html>\n  ", and the next line starts
                            // with "\n", so lookups use contains.
                            for (int c = in.read(); c != -1; c = in.read()) {
                                if (c == '\r') {
                                    synchronized (linesAtBob) {
                                        linesAtBob.add(line.toString());
                                    }
                                    line.setLength(0);
                                } else {
                                    line.append((char) c);
                                }
                            }
                        } catch (Exception e) {
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        });
    }

    /** Bob's line as ChatMessageManager.sendTexte writes it: the HTML of his typing box, then "\n  \r\n" */
    private static void bobWrites(String html) throws Exception {
        // like ChatMessageManager.run, retries until the program's chat port is open
        for (int i = 0; bobSays == null; i++) {
            Socket s = new Socket();
            s.bind(new InetSocketAddress("127.0.0.2", 0));
            try {
                // The port comes from the last call request Bob's host received: the program's own
                // chat port, as named in that request.
                s.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(lastCall().getForeignMessageport())));
                bobSays = new OutputStreamWriter(s.getOutputStream());
            } catch (java.net.ConnectException e) {
                s.close();
                // At most 21 attempts, 500 ms apart (about 10 s), before the connect failure is
                // thrown to the test.
                if (i == 20) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // The writer stays open in bobSays and is reused by later calls until a test sets it to
        // null.
        bobSays.write("<html><head></head><body><p style=\"margin-top: 0\">" + html + "</p></body></html>\n  \r\n");
        bobSays.flush();
    }

    private static ConnectionData lastCall() {
        synchronized (calls) {
            // Throws if no call has arrived yet; callers run only after a chat has been set up.
            return calls.get(calls.size() - 1);
        }
    }

    private static List<String> linesAtBob() {
        synchronized (linesAtBob) {
            // A copy made under the lock, so that callers can scan it while the reader threads go
            // on adding lines.
            return new ArrayList<String>(linesAtBob);
        }
    }

    /**
     * The index of the first line that contains the text, or -1. The ordering check in t1 compares
     * these first matches.
     */
    private static int indexAtBob(String text) {
        List<String> lines = linesAtBob();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** waits for the program's connection to Bob's chat port */
    private static void awaitConnected(String what, CallPanel cp) throws Exception {
        // getSocketContact is the program's connection to Bob's chat port; it must be connected
        // before lines are sent.
        waitFor(what, 15000, () -> cp.getCmg().getSocketContact() != null && cp.getCmg().getSocketContact().isConnected());
    }

    /** types a line in the chat window, applies the formatting buttons to it, sends it, waits for the box to empty */
    private static void say(CallPanel cp, String text, AbstractButton... formatting) throws Exception {
        // Everything runs in one event-thread task. The whole text is selected before each
        // formatting button, so each button applies to the full line; then the send button is
        // clicked.
        edt(() -> {
            cp.getTypingBox().setText(text);
            for (AbstractButton b : formatting) {
                cp.getTypingBox().selectAll();
                b.doClick();
            }
            ((AbstractButton) field(cp, "jButton2")).doClick();
        });
        // The box is read through text(), which gives "" when the document cannot be read, so a
        // failed read also ends this wait.
        waitFor("the typing box emptied after sending '" + text + "'", 10000,
                () -> !text(cp.getTypingBox()).contains(text));
    }

    private static boolean notified(String text) {
        try {
            // Any failure counts as not yet notified, so waitFor keeps polling until its time runs
            // out.
            return onEdt(() -> window(JWindow.class, w -> labels(w).contains(text)) != null);
        } catch (Exception e) {
            return false;
        }
    }

    private static String savedHistory() {
        // A new history for Bob; init reads the saved file, so this checks what is on disk rather
        // than what the window shows.
        MessageHistory h = new MessageHistory(bob, bob.getIpAdresse(), bob.getLocalName());
        h.init();
        StringBuilder all = new StringBuilder();
        for (MessageHistory m : h.getMsgHT()) {
            all.append(m.getMessage()).append('\n');
        }
        return all.toString();
    }

    /**
     * opens the chat with Bob from his row in the main window (what a double click does), then waits as a user
     * would before typing: the program's threads read the window's HTML documents outside the event thread, and
     * one reading the typing box while the window is being laid out can fail
     */
    private static CallPanel openChat() throws Exception {
        final ContactGUI row = onEdt(() -> row(pf.getPanRecentActions(), r -> r.getCnt() == bob));
        edt(row::chatAction);
        // Both the CallPanel and its frame must exist, because chatAction may return before the
        // window is built.
        waitFor("Bob's chat window", 15000, () -> bob.getCallPanel() != null && bob.getCallPanel().getFcFrame().isShowing());
        Thread.sleep(1000);
        return bob.getCallPanel();
    }

    /** a line each way */
    private static void talk(CallPanel cp, String text) throws Exception {
        // Alice's line must reach Bob before Bob answers, so each exchange is checked in order.
        say(cp, "alice " + text);
        waitFor("Alice's line at Bob's host", 10000, () -> indexAtBob("alice " + text) >= 0);
        bobWrites("bob " + text);
        waitFor("Bob's line in the chat window", 10000, () -> text(cp.getEditorScreen()).contains("bob " + text));
        Thread.sleep(1000); // as a reader would: the reader thread still saves and scrolls after showing the line
    }

    @Test
    public void t1LinesGoBothWaysInOrderWithTheirFormattingAreNotifiedWhenHiddenAndKept() throws Exception {
        final CallPanel cp = openChat();
        // calls.get(0) is the first request Bob's host received, made when this first test opened
        // the chat.
        assertEquals("the request Bob's host received", "call", calls.get(0).getWantsToCall().substring(0, 4));
        awaitConnected("the program connected to Bob's chat port", cp);

        say(cp, "fat words", cp.getBoldButton());
        // Cleared before the plain line, so that only "fat words" is asked to be bold.
        edt(() -> cp.getBoldButton().setSelected(false));
        say(cp, "second line");
        say(cp, "third line", cp.getItalic());
        waitFor("three lines at Bob's host", 10000, () -> indexAtBob("third line") >= 0);
        assertTrue(linesAtBob().get(indexAtBob("fat words")).contains("<b>fat words</b>"));
        assertTrue(linesAtBob().get(indexAtBob("third line")).contains("<i>third line</i>"));
        assertTrue("in order", indexAtBob("fat words") < indexAtBob("second line")
                && indexAtBob("second line") < indexAtBob("third line"));

        bobWrites("<u>bob answers</u>");
        waitFor("Bob's line in the chat window", 10000, () -> text(cp.getEditorScreen()).contains("bob answers"));
        // getText gives the editor's HTML, so this checks that Bob's underline markup is kept, not
        // only his words.
        assertTrue(onEdt(() -> cp.getEditorScreen().getText()).contains("<u>bob answers</u>"));

        // The frame is only hidden, not closed; Bob's next line should then show in a JWindow
        // notification.
        edt(() -> cp.getFcFrame().setVisible(false));
        bobWrites("while hidden");
        waitFor("a notification of the line", 10000, () -> notified("while hidden"));

        String saved = savedHistory();
        for (String line : new String[]{"fat words", "second line", "third line", "bob answers", "while hidden"}) {
            assertTrue(line + " in the history file", saved.contains(line));
        }
        assertArrayEquals("the history that could not be read is kept beside", CUT_HISTORY,
                Files.readAllBytes(new File(historyFile.getPath() + ".old").toPath()));
        // what a chat window shows when it opens after a restart: the history
        final CallPanel again = onEdt(() -> new CallPanel());
        edt(() -> again.initChatMessagemanager(bob));
        assertTrue(text(again.getEditorScreen()).contains("third line") && text(again.getEditorScreen()).contains("bob answers"));
    }

    @Test
    public void t3HistoryKeepsBothSidesWhenBobOpensTheChatAgain() throws Exception {
        final CallPanel cp = bob.getCallPanel() != null ? bob.getCallPanel() : openChat();
        awaitConnected("the program connected to Bob's chat port", cp);
        bobWrites("before bob restarts");
        waitFor("Bob's line in the chat window", 10000, () -> text(cp.getEditorScreen()).contains("before bob restarts"));

        // Bob's host restarted and asks for the chat again, with the same ports as before (as a restart gives)
        ConnectionData first = lastCall();
        // Sent from Bob's address with the message port and foreign message port of his last call;
        // the other ports are "0".
        Socket s = TestHomes.request("127.0.0.2", new ConnectionData(card(), "0", "0", first.getMessagePort(), "0",
                first.getForeignMessageport(), "0", "4700", "call"));
        // Ten seconds at most, so that a missing answer fails the test instead of blocking it.
        s.setSoTimeout(10000);
        assertTrue(((String) TestHomes.read(s)).startsWith("a"));
        // A new chat manager object in the same panel shows that the chat was set up again.
        final Object before = cp.getCmg();
        waitFor("the chat set up again", 10000, () -> cp.getCmg() != before);
        awaitConnected("the program connected to Bob's chat port again", cp);

        bobWrites("after bob restarts");
        waitFor("Bob's line in the chat window", 10000, () -> text(cp.getEditorScreen()).contains("after bob restarts"));
        say(cp, "alice answers after");
        waitFor("the answer at Bob's host", 10000, () -> indexAtBob("alice answers after") >= 0);

        String saved = savedHistory();
        assertTrue("kept from before the new request", saved.contains("before bob restarts"));
        assertTrue("received after the new request", saved.contains("after bob restarts"));
        assertTrue("sent after the new request", saved.contains("alice answers after"));
    }

    @Test
    public void t2ChatIsSetUpAgainWhenBobsHostRestartedWhileMyWindowStayedOpen() throws Exception {
        final CallPanel cp = bob.getCallPanel();
        int requests = calls.size();
        // The receiver threads are captured before the sockets close, so the last wait checks that
        // these old threads end.
        final List<Thread> receivers = threadsIn("ChatMessageManager$MessageReceiver");
        synchronized (bobsChatSockets) {
            for (java.io.Closeable c : bobsChatSockets) {
                c.close();
            }
        }
        // The next bobWrites must connect again, because the old connection is among the sockets
        // just closed.
        bobSays = null;
        Thread.sleep(500);

        // the first line goes into the closed connection; writing the next one fails and sets the chat up again
        say(cp, "into the closed chat");
        say(cp, "noticing the closed chat");
        // A new call request from the program means it set the chat up again on its own.
        waitFor("a new chat request at Bob's host", 15000, () -> calls.size() > requests);
        awaitConnected("the program connected to Bob's new chat port", cp);
        say(cp, "after bob came back");
        waitFor("the line at Bob's host", 10000, () -> indexAtBob("after bob came back") >= 0);
        waitFor("the receiver of the closed chat ended", 10000, () -> receivers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void t4LinesStillGoBothWaysAfterAFileIsSentAndTheWindowIsClosedAndOpenedAgain() throws Exception {
        CallPanel cp = bob.getCallPanel();
        awaitConnected("the program connected to Bob's chat port", cp);
        // 50000 zero bytes in the test's home folder; jButton1 opens the file dialog that choose
        // answers.
        File f = new File(System.getProperty("user.home"), "notes.txt");
        Files.write(f.toPath(), new byte[50000]);
        click(cp, "jButton1");
        choose(15000, f);
        final CallPanel sending = cp;
        waitFor("the file's link in the chat", 15000, () -> text(sending.getEditorScreen()).contains("notes.txt. Click to open"));
        talk(cp, "after the file");
        for (int i = 1; i <= 2; i++) {
            final JFrame frame = cp.getFcFrame();
            // The same event the window's close button sends; the chat is then opened twice from
            // Bob's row.
            edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            waitFor("the chat window closed", 10000, () -> !frame.isShowing());
            cp = openChat();
            talk(cp, "after opening it again " + i);
        }
    }

    @Test
    public void t5EmptyLinesAreNotSent() throws Exception {
        final CallPanel cp = bob.getCallPanel();
        final String screen = text(cp.getEditorScreen());
        final int atBob = linesAtBob().size();
        // A separate ChatEditor; its TEXT_ADD listener records any line it would add, so the group
        // editor's send button is checked too.
        final ChatEditor groupEditor = onEdt(() -> new ChatEditor());
        final List<Object> added = new ArrayList<Object>();
        groupEditor.addMyPropertyChangeListener(ChatEditor.TEXT_ADD, e -> added.add(e.getNewValue()));
        for (final String empty : new String[]{"", "   "}) {
            edt(() -> {
                cp.getTypingBox().setText(empty);
                ((AbstractButton) field(cp, "jButton2")).doClick();
                groupEditor.getTypingBox().setText(empty);
                ((AbstractButton) field(groupEditor, "jButton1")).doClick();
            });
        }
        // A fixed wait, because nothing is expected to arrive: the counts, the screen and the
        // listener must all stay unchanged.
        Thread.sleep(1500);
        assertEquals(atBob, linesAtBob().size());
        assertEquals(screen, text(cp.getEditorScreen()));
        assertTrue(added.isEmpty());
    }

    @Test
    public void t6OnlyBobWritesOnHisChatPortAndHisClosedConnectionEndsItsReader() throws Exception {
        final CallPanel cp = bob.getCallPanel();
        bobWrites("before another host writes");
        Socket other = new Socket();
        // A third address connects to the same chat port and writes a well-formed line that must
        // not be shown.
        other.bind(new InetSocketAddress("127.0.0.3", 0));
        other.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(lastCall().getForeignMessageport())));
        Writer w = new OutputStreamWriter(other.getOutputStream());
        w.write("<html><head></head><body><p style=\"margin-top: 0\">not from bob</p></body></html>\n  \r\n");
        w.flush();
        bobWrites("bob after the other host");
        waitFor("Bob's line in the chat window", 10000, () -> text(cp.getEditorScreen()).contains("bob after the other host"));
        // By the time Bob's later line shows, the other host's earlier line would have shown too;
        // the extra second leaves room for that.
        Thread.sleep(1000);
        assertFalse(text(cp.getEditorScreen()).contains("not from bob"));
        other.close();

        // Captured before Bob's writer closes; the wait passes once any of these reader threads
        // has ended.
        final List<Thread> readers = threadsIn("ChatMessageManager$MyMessageSocketListener");
        bobSays.close();
        bobSays = null;
        waitFor("the reader of Bob's closed connection ended", 10000, () -> readers.stream().anyMatch(t -> !t.isAlive()));
    }

    @Test
    public void t7TheContactsRowAnswersTheMouseWhileAChatWithItIsBeingSetUp() throws Exception {
        // Dan's host takes 5 s to accept the chat
        TestHomes.host("127.0.0.5", (cd, s) -> {
            // Non-call requests get no answer; a call is accepted only after five seconds.
            Thread.sleep(5000);
            return cd.getWantsToCall().startsWith("call") ? "a\r\n" : null;
        });
        final Contact dan = TestHomes.contact("Dan", "Dee", "127.0.0.5", "dan-uid");
        dan.setState(Contact.AVAILABLE);
        onEdt(() -> pf.getCl().addConctact(dan));
        final ContactGUI row = await("Dan's row", 10000, () -> {
            try {
                // Exceptions become null, so await keeps polling until Dan's row is shown.
                return onEdt(() -> row(pf.getPanRecentActions(), r -> r.getCnt() == dan));
            } catch (Exception e) {
                return null;
            }
        });
        edt(row::chatAction);
        // About 1.5 s into Dan's 5 s delay, so the chat is still being set up when the mouse
        // enters.
        Thread.sleep(1500);
        long before = System.currentTimeMillis();
        mouse(row, MouseEvent.MOUSE_ENTERED, 5, 5);
        // edt waits for the event to be handled, so a time under 2 s means the event thread was
        // not held by the pending chat request.
        assertTrue("the mouse over Dan's row waited for his host", System.currentTimeMillis() - before < 2000);
    }
}
