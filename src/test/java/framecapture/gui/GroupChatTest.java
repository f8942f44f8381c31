/*
 * Plays a second host in-process to check group chat against the running instance. A server socket
 * on the peer port accepts the group connections the program opens, reads a ContactGroup and then
 * the sending Contact, answers with an initialisation message, and records each MessageHistory
 * text in a PeerLink. Tests also open group connections to the instance themselves, bound to a
 * 127.0.0.x address. Setup starts the instance as Alice, sets its server port to the peer port and
 * adds Bob as a contact; all of this is shared by every test. Helpers drive the group window's
 * buttons and dialogs, then poll with await or waitFor until text reaches either side.
 */
package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.gui.mycomponent.ChatEditor;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;
import framecapture.modele.MessageHistory;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JWindow;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 12: group chat (create a group from the toolbar, add participants, messages both ways, a group opened by another
 * host, rename, a participant leaving, a file sent to the group) between this instance ("Alice") and another host
 * played by the test with the program's own objects (ContactGroup, Contact, MessageHistory, ConnectionData) over
 * sockets, the way ContactSocketForGroup and MessageManager exchange them. Bob (127.0.0.2) is a contact of Alice;
 * Carl (127.0.0.3) is not.
 * This instance listens on 4700; it reaches the other host on 4701, where the test listens for every 127.0.0.x.
 */
public class GroupChatTest {

    /**
     * The instance's main window, shared by every test.
     */
    private static Prinframe pf;
    /**
     * Bob, added as a contact at setup, is the one moved into new groups by addMembers.
     */
    private static Contact bob;
    /** the group connections the program opened to the other host */
    private static final List<PeerLink> links = new ArrayList<PeerLink>();

    /** one group connection: what the program sent first, then what it sent on it */
    static class PeerLink {
        /**
         * Set from the first object read on the connection, or from the group the test itself
         * sent.
         */
        ContactGroup group;
        Contact sender;
        ObjectOutputStream out;
        ObjectInputStream in;
        /**
         * Filled by the listening thread and read by the test thread, so every access synchronizes
         * on the list.
         */
        final List<String> texts = new ArrayList<String>();

        /** reads what the program sends on this connection */
        void listen() {
            // The reads run on a daemon thread so that a blocked read never holds up the test
            // run's end. Only MessageHistory objects are recorded; other objects are read and
            // dropped.
            TestHomes.daemon(() -> {
                try {
                    while (true) {
                        Object o = in.readObject();
                        if (o instanceof MessageHistory) {
                            synchronized (texts) {
                                texts.add(((MessageHistory) o).getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            });
        }

        /**
         * True when any recorded text contains the given text; null texts are skipped.
         */
        boolean got(String text) {
            synchronized (texts) {
                for (String t : texts) {
                    if (t != null && t.contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        void send(String text) throws Exception {
            // The flush is needed for the object to leave the stream's buffer at once.
            out.writeObject(new MessageHistory(text, new Date(), MessageHistory.SENDING_MESSAGE_TYPE));
            out.flush();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        pf = TestHomes.start("Alice");
        // With this port set, the connections the instance opens to other hosts land on the server
        // below.
        Main.getConf().setServerPort(TestHomes.PEER_PORT);

        // the other host: answers the group connections the program opens (ContactSocketForGroup.connect)
        final ServerSocket server = new ServerSocket(TestHomes.PEER_PORT);
        TestHomes.daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    PeerLink l = new PeerLink();
                    l.in = new ObjectInputStream(s.getInputStream());
                    Object first = l.in.readObject();
                    // The first object tells a group connection from a presence query: anything
                    // other than a ContactGroup gets its socket closed.
                    if (!(first instanceof ContactGroup)) {
                        s.close(); // a presence query
                        continue;
                    }
                    l.group = (ContactGroup) first;
                    l.sender = (Contact) l.in.readObject();
                    // Creating the ObjectOutputStream writes the stream header that the instance's
                    // input side waits for. The initialisation message follows at once.
                    l.out = new ObjectOutputStream(s.getOutputStream());
                    l.send("<!--initialised-->");
                    l.listen();
                    // Links are added and searched from different threads, so both sides lock the
                    // list.
                    synchronized (links) {
                        links.add(l);
                    }
                } catch (Exception e) {
                    // A failed connection is printed and the loop goes on accepting.
                    e.printStackTrace();
                }
            }
        });

        bob = TestHomes.contact("Bob", "Bee", "127.0.0.2", "bob-uid");
        onEdt(() -> pf.getCl().addConctact(bob));
    }

    /** the group connection the program opened for that group, once it has carried that text */
    private static PeerLink linkWith(final String groupId, final String text) throws Exception {
        // Polls for up to 15 s and returns the first link of that group id whose texts contain the
        // text. Filtering by group id is needed because every test's connections share one list.
        return await("'" + text + "' at the other host", 15000, () -> {
            synchronized (links) {
                for (PeerLink l : links) {
                    if (l.group.getId().equals(groupId) && l.got(text)) {
                        return l;
                    }
                }
            }
            return null;
        });
    }

    private static String screenText(ContactGroupGUI g) {
        return text(g.getChatEditor().getEditorScreen());
    }

    /** types a line in the group window's editor and presses its send button */
    private static void say(ContactGroupGUI g, String text) throws Exception {
        final ChatEditor ed = g.getChatEditor();
        edt(() -> ed.getTypingBox().setText(text));
        click(ed, "jButton1");
    }

    /** the toolbar's groups button: a new group window */
    private static ContactGroupGUI newGroup() throws Exception {
        // Copies of the windows existing before the click, so that the new one is the window not
        // among them.
        final List<ContactGroupGUI> before = new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI());
        click(pf, "jButton7");
        final ContactGroupGUI g = await("the group window", 15000, () -> {
            for (ContactGroupGUI c : new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI())) {
                // Windows that have been closed or hidden are skipped.
                if (!before.contains(c) && c.getThisFrame().isShowing() && c.getThisFrame().isDisplayable()) {
                    return c;
                }
            }
            return null;
        });
        return g;
    }

    /** the group window's add members button: Bob moved to the participants, then OK (Bob listed) or Cancel */
    private static void addMembers(final ContactGroupGUI g, final boolean ok) throws Exception {
        // clickLater leaves the test thread free while the participants dialog is open.
        clickLater(g, "jButton3");
        waitFor("the participants dialog", 10000, () -> g.getFrmLsGUI().isShowing() && g.getFrmLsGUI().isDisplayable());
        // In one event-thread step: select Bob in the unselected list, move him with jButton4,
        // then confirm with the dialog's default button or press the button labelled with the
        // bundle's cancel text.
        edt(() -> {
            javax.swing.JList<?> contacts = g.getLsGui().getLsUnselected();
            for (int i = 0; i < contacts.getModel().getSize(); i++) {
                if (((ContactGUI) contacts.getModel().getElementAt(i)).getCnt().getIpAdresse().equals("127.0.0.2")) {
                    contacts.setSelectedIndex(i);
                }
            }
            ((AbstractButton) field(g.getLsGui(), "jButton4")).doClick();
            if (ok) {
                g.getFrmLsGUI().getRootPane().getDefaultButton().doClick();
            } else {
                button(g.getFrmLsGUI().getContentPane(), GlobalFunctions.getAppBundle().getString("FCDialog.btnCancel.text")).doClick();
            }
        });
        waitFor("the participants dialog closed", 10000, () -> !g.getFrmLsGUI().isShowing());
        if (ok) {
            // After a cancel, only the dialog's closing is awaited.
            waitFor("Bob among the participants", 10000, () -> hasRowOf(g, "127.0.0.2"));
        }
    }

    private static ContactGroupGUI newGroupWithBob() throws Exception {
        ContactGroupGUI g = newGroup();
        addMembers(g, true);
        return g;
    }

    /** how many times I am among those participants */
    private static int timesMe(List<Contact> participants) {
        int n = 0;
        for (Contact c : participants) {
            // Compared by unique id, so a duplicated entry for this instance counts more than
            // once.
            n += MyConfigurations.me.getUniqueId().equals(c.getUniqueId()) ? 1 : 0;
        }
        return n;
    }

    private static boolean hasRowOf(ContactGroupGUI g, String ip) {
        for (Component c : g.getPanContacts().getComponents()) {
            // Only MiniContactGUI rows count as participants.
            if (c instanceof MiniContactGUI && ip.equals(((MiniContactGUI) c).getCnt().getIpAdresse())) {
                return true;
            }
        }
        return false;
    }

    /** the other host opens a group with this instance, as ContactSocketForGroup.connect does, from its own address */
    private static PeerLink peerOpensGroup(Contact peer, String groupId, String name) throws Exception {
        // Called before MyConfigurations.me is put among the participants.
        Main.getConf().loadContactFromCurrentValues();
        ArrayList<Contact> participants = new ArrayList<Contact>();
        participants.add(peer);
        participants.add(MyConfigurations.me);
        ContactGroup cg = new ContactGroup(groupId, name, new Date(), participants, new ArrayList<MessageHistory>());
        Socket s = new Socket();
        // Binding to the peer's address, on any free port, makes the connection come from that
        // address instead of 127.0.0.1.
        s.bind(new InetSocketAddress(peer.getIpAdresse(), 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        PeerLink l = new PeerLink();
        l.group = cg;
        l.out = new ObjectOutputStream(s.getOutputStream());
        // Group first, then sender, the order the test's own server reads. The flush comes before
        // the input stream is opened, because the ObjectInputStream constructor blocks until the
        // other side's header arrives.
        l.out.writeObject(cg);
        l.out.writeObject(peer);
        l.out.flush();
        l.in = new ObjectInputStream(s.getInputStream());
        l.listen();
        // The initialisation message shows that the instance accepted the group.
        waitFor("the first message of the group connection", 10000, () -> l.got("<!--initialised-->"));
        return l;
    }

    private static ContactGroupGUI guiOf(final String groupId) throws Exception {
        return await("the group " + groupId + " here", 10000, () -> {
            for (ContactGroupGUI c : new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI())) {
                // Matched by the group id, not by the window's shown name.
                if (c.getCgc().getCntGrp().getId().equals(groupId)) {
                    return c;
                }
            }
            return null;
        });
    }

    @Test
    public void groupMadeFromTheToolbarReachesTheParticipantAndTalkGoesBothWays() throws Exception {
        // add members cancelled, then Bob added, then add members again: I am among the participants once
        final ContactGroupGUI g = newGroup();
        // Cancel, add, add again: the assertion below requires that this instance is still listed
        // exactly once.
        addMembers(g, false);
        addMembers(g, true);
        addMembers(g, true);
        assertEquals(1, timesMe(g.getCgc().getCntGrp().getParticipants()));
        String id = g.getCgc().getCntGrp().getId();

        say(g, "hello from Alice");
        // The connection carrying Alice's text must have announced Alice as its sender.
        PeerLink l = linkWith(id, "hello from Alice");
        assertEquals("Alice", l.sender.getContactName());
        boolean bobIn = false;
        for (Contact c : l.group.getParticipants()) {
            bobIn |= "127.0.0.2".equals(c.getIpAdresse());
        }
        assertTrue("the group the other host receives lists Bob", bobIn);
        assertEquals("the group the other host receives lists me once", 1, timesMe(l.group.getParticipants()));

        // Bob's answer is sent as HTML and must appear in the group window's screen text.
        l.send("<p>hi from Bob</p>");
        waitFor("Bob's answer in the group window", 10000, () -> screenText(g).contains("hi from Bob"));
    }

    @Test
    public void theNameFieldTakesAClickAndTheNewNameIsSavedAndSent() throws Exception {
        final ContactGroupGUI g = newGroupWithBob();
        final JTextField name = field(g, "lblGrpName");
        // shown again to have the focus: without a window manager, the focus the participants dialog gives back is
        // sometimes lost, and no later request brings it back
        edt(() -> {
            g.getThisFrame().setVisible(false);
            g.getThisFrame().setVisible(true);
        });
        // Focus is put in the typing box first, so that moving focus to the name field can only
        // come from the press.
        waitFor("the group window focused", 10000, () -> g.getThisFrame().isFocused());
        edt(() -> g.getChatEditor().getTypingBox().requestFocusInWindow());
        waitFor("the typing box focused", 10000, () -> g.getChatEditor().getTypingBox().isFocusOwner());
        press(name);
        waitFor("the name field focused by the click", 10000, () -> name.isFocusOwner());
        // The text is changed and focus moved back to the typing box in one event-thread step, so
        // the field loses focus with the new name in it.
        edt(() -> {
            name.setText("Team");
            g.getChatEditor().getTypingBox().requestFocusInWindow();
        });
        waitFor("the name saved on leaving the field", 10000, () -> {
            for (Contact c : TestHomes.savedContacts()) {
                // The saved group is found by id; false is returned until it appears with the new
                // name.
                if (c instanceof ContactGroup && ((ContactGroup) c).getId().equals(g.getCgc().getCntGrp().getId())) {
                    return "Team".equals(((ContactGroup) c).getGroupName());
                }
            }
            return false;
        });

        say(g, "renamed");
        // The group sent over the connection with the next message must carry the new name.
        assertEquals("Team", linkWith(g.getCgc().getCntGrp().getId(), "renamed").group.getGroupName());
    }

    @Test
    public void aGroupFromAnotherHostOpensFromItsNotificationAndTheAnswerGoesBack() throws Exception {
        Contact carl = TestHomes.contact("Carl", "Cole", "127.0.0.3", "carl-uid");
        // Carl is not a contact of Alice, and the group connection comes from his address.
        PeerLink l = peerOpensGroup(carl, "carl-group-1", "From Carl");
        final ContactGroupGUI g = guiOf("carl-group-1");
        l.send("<p>hello from Carl</p>");

        // The notification is found as a JWindow whose labels contain Carl's text.
        JWindow note = awaitWindow("the notification", 10000, JWindow.class,
                w -> labels(w.getContentPane()).contains("hello from Carl"));
        // A click at (5, 5) on the notification's first child is expected to open the group
        // window.
        mouse(note.getContentPane().getComponent(0), MouseEvent.MOUSE_CLICKED, 5, 5);
        waitFor("the group window open with Carl's message", 10000,
                () -> g.getThisFrame().isShowing() && screenText(g).contains("hello from Carl"));
        assertEquals("From Carl", ((JTextField) field(g, "lblGrpName")).getText());

        say(g, "welcome Carl");
        linkWith("carl-group-1", "welcome Carl");

        // Carl's host closes the connection: the thread reading it ends
        final List<Thread> readers = threadsIn("ContactSocketForGroup$1");
        l.out.close();
        // At least one must end; readers of other tests' groups may still be running.
        waitFor("the reader of Carl's closed connection ended", 10000, () -> readers.stream().anyMatch(t -> !t.isAlive()));
    }

    @Test
    public void aFileSentToTheGroupByAParticipantWhoIsNoContactArrivesAndIsShown() throws Exception {
        Contact carl = TestHomes.contact("Carl", "Cole", "127.0.0.3", "carl-uid");
        peerOpensGroup(carl, "carl-group-2", "Files");
        final ContactGroupGUI g = guiOf("carl-group-2");
        byte[] data = "group file payload".getBytes("UTF-8");

        // as ContactSocketForGroup.selectAndSendFile: a "sendFile" request with the group id, then the bytes
        ConnectionData cd = new ConnectionData();
        cd.setContact(carl);
        cd.setForeignAudioport("notes.txt");
        cd.setForeignVideoport(data.length + "");
        cd.setForeignMessageport("carl-group-2");
        cd.setWantsToCall("sendFile");
        Socket s = TestHomes.request("127.0.0.3", cd);
        // The instance must answer "ok" before the raw bytes follow on the same socket.
        assertEquals("ok", TestHomes.read(s));
        OutputStream raw = s.getOutputStream();
        raw.write(data);
        raw.flush();
        s.close();

        // The file is expected in a folder named from Carl's name and surname, inside the storage
        // folder.
        final File folder = new File(Main.getConf().getStorageDoc(), "Carl Cole");
        waitFor("the file in Carl's storage folder", 10000, () -> {
            File[] fs = folder.listFiles();
            // Exactly one file, whose name ends in "_notes.txt" after some prefix and whose length
            // equals the payload's 18 bytes.
            return fs != null && fs.length == 1 && fs[0].getName().endsWith("_notes.txt") && fs[0].length() == data.length;
        });
        assertArrayEquals(data, Files.readAllBytes(folder.listFiles()[0].toPath()));
        waitFor("the file shown in the group window", 10000, () -> screenText(g).contains("notes.txt received"));
    }

    @Test
    public void aParticipantWhoLeavesIsTakenOffTheList() throws Exception {
        final ContactGroupGUI g = newGroupWithBob();
        say(g, "before leaving");
        PeerLink l = linkWith(g.getCgc().getCntGrp().getId(), "before leaving");

        // Bob's side sends the quit marker on its connection.
        l.send("<!--|*-quit-*|-->");
        waitFor("Bob's row taken off and the list laid out again", 10000,
                () -> !hasRowOf(g, "127.0.0.2") && g.getPanContacts().isValid());
        assertTrue(screenText(g).contains(GlobalFunctions.getAppBundle().getString("Hasquitedconversation")));
    }
}
