package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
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
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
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
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Jobs 12-15: group chat between this instance ("Alice") and another host played by the test with the program's own
 * objects (ContactGroup, Contact, MessageHistory, ConnectionData) over sockets, the way ContactSocketForGroup and
 * MessageManager exchange them. Bob (127.0.0.2) is a contact of Alice; Carl (127.0.0.3) is not.
 * This instance listens on 4700; it reaches the other host on 4701, where the test listens for every 127.0.0.x.
 */
public class GroupChatTest {

    private static final int PEER_PORT = 4701;
    private static Prinframe pf;
    private static Contact bob;
    /** the group connections the program opened to the other host */
    private static final List<PeerLink> links = new ArrayList<PeerLink>();

    /** one group connection: what the program sent first, then what it sent on it */
    static class PeerLink {
        ContactGroup group;
        Contact sender;
        ObjectOutputStream out;
        ObjectInputStream in;
        final List<String> texts = new ArrayList<String>();

        /** reads what the program sends on this connection */
        void listen() {
            Thread th = new Thread(() -> {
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
            th.setDaemon(true);
            th.start();
        }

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
            out.writeObject(new MessageHistory(text, new Date(), MessageHistory.SENDING_MESSAGE_TYPE));
            out.flush();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TestHomes.clear();
        // the settings of a first run once the device dialog is answered (so that no device dialog opens)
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

        // the other host: answers the group connections the program opens (ContactSocketForGroup.connect)
        final ServerSocket server = new ServerSocket(PEER_PORT);
        Thread th = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    PeerLink l = new PeerLink();
                    l.in = new ObjectInputStream(s.getInputStream());
                    Object first = l.in.readObject();
                    if (!(first instanceof ContactGroup)) {
                        s.close(); // a presence query
                        continue;
                    }
                    l.group = (ContactGroup) first;
                    l.sender = (Contact) l.in.readObject();
                    l.out = new ObjectOutputStream(s.getOutputStream());
                    l.send("<!--initialised-->");
                    l.listen();
                    synchronized (links) {
                        links.add(l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.setDaemon(true);
        th.start();

        bob = person("Bob", "Bee", "127.0.0.2", "bob-uid");
        onEdt(() -> pf.getCl().addConctact(bob));
    }

    private static Contact person(String name, String surname, String ip, String uid) {
        Contact c = new Contact(name, surname, "000000", "@", "@", ip, 0, 0, 0, false, "");
        c.setUniqueId(uid);
        return c;
    }

    private static void click(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** the group connection the program opened for that group, once it has carried that text */
    private static PeerLink linkWith(final String groupId, final String text) throws Exception {
        final PeerLink[] found = new PeerLink[1];
        waitFor("'" + text + "' at the other host", 15000, () -> {
            synchronized (links) {
                for (PeerLink l : links) {
                    if (l.group.getId().equals(groupId) && l.got(text)) {
                        found[0] = l;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static String screenText(ContactGroupGUI g) {
        JTextComponent screen = g.getChatEditor().getEditorScreen();
        try {
            return screen.getDocument().getText(0, screen.getDocument().getLength());
        } catch (Exception e) {
            return "";
        }
    }

    /** types a line in the group window's editor and presses its send button */
    private static void say(ContactGroupGUI g, String text) throws Exception {
        final ChatEditor ed = g.getChatEditor();
        onEdt(() -> {
            ed.getTypingBox().setText(text);
            return null;
        });
        click(ed, "jButton1");
    }

    /** the toolbar's groups button, then add members: Bob moved to the participants, OK */
    private static ContactGroupGUI newGroupWithBob() throws Exception {
        final List<ContactGroupGUI> before = new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI());
        click(pf, "jButton7");
        final ContactGroupGUI[] g = new ContactGroupGUI[1];
        waitFor("the group window", 15000, () -> {
            for (ContactGroupGUI c : new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI())) {
                if (!before.contains(c) && c.getThisFrame().isShowing()) {
                    g[0] = c;
                    return true;
                }
            }
            return false;
        });
        final AbstractButton add = field(g[0], "jButton3");
        java.awt.EventQueue.invokeLater(() -> add.doClick());
        waitFor("the participants dialog", 10000, () -> g[0].getFrmLsGUI().isShowing());
        onEdt(() -> {
            javax.swing.JList<?> contacts = g[0].getLsGui().getLsUnselected();
            for (int i = 0; i < contacts.getModel().getSize(); i++) {
                if (((ContactGUI) contacts.getModel().getElementAt(i)).getCnt().getIpAdresse().equals("127.0.0.2")) {
                    contacts.setSelectedIndex(i);
                }
            }
            ((AbstractButton) field(g[0].getLsGui(), "jButton4")).doClick();
            g[0].getFrmLsGUI().getRootPane().getDefaultButton().doClick();
            return null;
        });
        waitFor("Bob among the participants", 10000, () -> hasRowOf(g[0], "127.0.0.2"));
        return g[0];
    }

    private static boolean hasRowOf(ContactGroupGUI g, String ip) {
        for (Component c : g.getPanContacts().getComponents()) {
            if (c instanceof MiniContactGUI && ip.equals(((MiniContactGUI) c).getCnt().getIpAdresse())) {
                return true;
            }
        }
        return false;
    }

    /** the other host opens a group with this instance, as ContactSocketForGroup.connect does, from its own address */
    private static PeerLink peerOpensGroup(Contact peer, String groupId, String name) throws Exception {
        Main.getConf().loadContactFromCurrentValues();
        ArrayList<Contact> participants = new ArrayList<Contact>();
        participants.add(peer);
        participants.add(MyConfigurations.me);
        ContactGroup cg = new ContactGroup(groupId, name, new Date(), participants, new ArrayList<MessageHistory>());
        Socket s = new Socket();
        s.bind(new InetSocketAddress(peer.getIpAdresse(), 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        PeerLink l = new PeerLink();
        l.group = cg;
        l.out = new ObjectOutputStream(s.getOutputStream());
        l.out.writeObject(cg);
        l.out.writeObject(peer);
        l.out.flush();
        l.in = new ObjectInputStream(s.getInputStream());
        l.listen();
        waitFor("the first message of the group connection", 10000, () -> l.got("<!--initialised-->"));
        return l;
    }

    private static ContactGroupGUI guiOf(final String groupId) throws Exception {
        final ContactGroupGUI[] g = new ContactGroupGUI[1];
        waitFor("the group " + groupId + " here", 10000, () -> {
            for (ContactGroupGUI c : new ArrayList<ContactGroupGUI>(ContactGroup.getColContactGroupGUI())) {
                if (c.getCgc().getCntGrp().getId().equals(groupId)) {
                    g[0] = c;
                    return true;
                }
            }
            return false;
        });
        return g[0];
    }

    /** whether a label in that container shows that text */
    private static boolean shows(java.awt.Container c, String text) {
        for (Component k : c.getComponents()) {
            if ((k instanceof javax.swing.JLabel && ((javax.swing.JLabel) k).getText().contains(text))
                    || (k instanceof java.awt.Container && shows((java.awt.Container) k, text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job12GroupMadeFromTheToolbarReachesTheParticipantAndTalkGoesBothWays() throws Exception {
        ContactGroupGUI g = newGroupWithBob();
        String id = g.getCgc().getCntGrp().getId();

        say(g, "hello from Alice");
        PeerLink l = linkWith(id, "hello from Alice");
        assertEquals("Alice", l.sender.getContactName());
        boolean bobIn = false;
        for (Contact c : l.group.getParticipants()) {
            bobIn |= "127.0.0.2".equals(c.getIpAdresse());
        }
        assertTrue("the group the other host receives lists Bob", bobIn);

        l.send("<p>hi from Bob</p>");
        waitFor("Bob's answer in the group window", 10000, () -> screenText(g).contains("hi from Bob"));
    }

    @Test
    public void job14TheNameFieldTakesAClickAndTheNewNameIsSavedAndSent() throws Exception {
        final ContactGroupGUI g = newGroupWithBob();
        final JTextField name = field(g, "lblGrpName");
        onEdt(() -> {
            g.getThisFrame().toFront();
            g.getChatEditor().getTypingBox().requestFocusInWindow();
            return null;
        });
        waitFor("the typing box focused", 10000, () -> g.getChatEditor().getTypingBox().isFocusOwner());
        onEdt(() -> {
            name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        waitFor("the name field focused by the click", 10000, () -> name.isFocusOwner());
        onEdt(() -> {
            name.setText("Team");
            g.getChatEditor().getTypingBox().requestFocusInWindow();
            return null;
        });
        waitFor("the name saved on leaving the field", 10000, () -> {
            // read again until a save in progress is finished
            Contact[] saved = (Contact[]) GlobalFunctions.loadObjectFromXml(MyConfigurations.getContactFileList());
            for (Contact c : saved != null ? saved : new Contact[0]) {
                if (c instanceof ContactGroup && ((ContactGroup) c).getId().equals(g.getCgc().getCntGrp().getId())) {
                    return "Team".equals(((ContactGroup) c).getGroupName());
                }
            }
            return false;
        });

        say(g, "renamed");
        assertEquals("Team", linkWith(g.getCgc().getCntGrp().getId(), "renamed").group.getGroupName());
    }

    @Test
    public void job12AGroupFromAnotherHostOpensFromItsNotificationAndTheAnswerGoesBack() throws Exception {
        Contact carl = person("Carl", "Cole", "127.0.0.3", "carl-uid");
        PeerLink l = peerOpensGroup(carl, "carl-group-1", "From Carl");
        final ContactGroupGUI g = guiOf("carl-group-1");
        l.send("<p>hello from Carl</p>");

        final JWindow[] note = new JWindow[1];
        waitFor("the notification", 10000, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JWindow && w.isShowing() && shows(((JWindow) w).getContentPane(), "hello from Carl")) {
                    note[0] = (JWindow) w;
                }
            }
            return note[0] != null;
        });
        onEdt(() -> {
            Component pan = note[0].getContentPane().getComponent(0);
            pan.dispatchEvent(new MouseEvent(pan, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        waitFor("the group window open with Carl's message", 10000,
                () -> g.getThisFrame().isShowing() && screenText(g).contains("hello from Carl"));
        assertEquals("From Carl", ((JTextField) field(g, "lblGrpName")).getText());

        say(g, "welcome Carl");
        linkWith("carl-group-1", "welcome Carl");
    }

    @Test
    public void job13AFileSentToTheGroupByAParticipantWhoIsNoContactArrivesAndIsShown() throws Exception {
        Contact carl = person("Carl", "Cole", "127.0.0.3", "carl-uid");
        peerOpensGroup(carl, "carl-group-2", "Files");
        final ContactGroupGUI g = guiOf("carl-group-2");
        byte[] data = "group file payload".getBytes("UTF-8");

        // as ContactSocketForGroup.selectAndSendFile: a "sendFile" request with the group id, then the bytes
        Socket s = new Socket();
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.3"), 0));
        s.connect(new InetSocketAddress("127.0.0.1", 4700));
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        ConnectionData cd = new ConnectionData();
        cd.setContact(carl);
        cd.setForeignAudioport("notes.txt");
        cd.setForeignVideoport(data.length + "");
        cd.setForeignMessageport("carl-group-2");
        cd.setWantsToCall("sendFile");
        out.writeObject(cd);
        out.flush();
        assertEquals("ok", new ObjectInputStream(s.getInputStream()).readObject());
        OutputStream raw = s.getOutputStream();
        raw.write(data);
        raw.flush();
        s.close();

        final File folder = new File(Main.getConf().getStorageDoc(), "Carl Cole");
        waitFor("the file in Carl's storage folder", 10000, () -> {
            File[] fs = folder.listFiles();
            return fs != null && fs.length == 1 && fs[0].getName().endsWith("_notes.txt") && fs[0].length() == data.length;
        });
        assertArrayEquals(data, Files.readAllBytes(folder.listFiles()[0].toPath()));
        waitFor("the file shown in the group window", 10000, () -> screenText(g).contains("notes.txt received"));
    }

    @Test
    public void job15AParticipantWhoLeavesIsTakenOffTheList() throws Exception {
        final ContactGroupGUI g = newGroupWithBob();
        say(g, "before leaving");
        PeerLink l = linkWith(g.getCgc().getCntGrp().getId(), "before leaving");

        l.send("<!--|*-quit-*|-->");
        waitFor("Bob's row taken off and the list laid out again", 10000,
                () -> !hasRowOf(g, "127.0.0.2") && g.getPanContacts().isValid());
        assertTrue(screenText(g).contains(GlobalFunctions.getAppBundle().getString("Hasquitedconversation")));
    }
}
