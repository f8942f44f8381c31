/*
 * Drives the running main window and its contact window through the TestUi helpers to check the IP
 * chooser and to add, modify, delete and search contacts, comparing what is shown with what
 * TestHomes reports as saved. The class setup starts the application once and keeps the main
 * window and its contact window in static fields that every test shares, so contacts added by one
 * test remain for the others. Rows are therefore found by IP, never by position. Form helpers type
 * into named fields and then click, and the search helper fires a key release after setting the
 * text.
 */
package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.TestHomes;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Jobs 4-7: my IP combo; add, modify, delete contacts from the main window's menu and the contact window;
 * search the main window's list. Each test uses its own contacts (127.0.0.x, where nothing answers presence).
 */
public class ContactsTest {

    /**
     * The main window returned by TestHomes.start, shared by every test of the class.
     */
    private static Prinframe pf;
    /**
     * The contact window taken from the main window; its form fields and buttons are reached by
     * field name.
     */
    private static ContactList cl;

    @BeforeClass
    public static void start() throws Exception {
        pf = TestHomes.start();
        cl = pf.getCl();
    }

    /** fills the contact window's form and presses its add button (the first press enables the form) */
    private static void addByForm(String name, String surname, String ip) throws Exception {
        // A press is made only while the form is still disabled, because a press on an enabled
        // form submits it instead of opening it.
        if (!((JTextField) field(cl, "name")).isEnabled()) {
            click(cl, "addBtn");
        }
        type(cl, "name", name);
        type(cl, "surname", surname);
        type(cl, "ipAdresse", ip);
        // This second press submits the typed values.
        click(cl, "addBtn");
    }

    /**
     * Scans the saved contacts in order and returns the first with that IP, or null when none has
     * it; the delete test polls for that null.
     */
    private static Contact savedWithIp(String ip) {
        for (Contact c : TestHomes.savedContacts()) {
            if (ip.equals(c.getIpAdresse())) {
                return c;
            }
        }
        return null;
    }

    /** the contact GUI of that IP shown in a list panel, or null */
    private static ContactGUI shown(Container list, String ip) {
        // Matches by the contact's IP, so the row is found wherever the list placed it.
        return row(list, r -> ip.equals(r.getCnt().getIpAdresse()));
    }

    @Test
    public void job4MyIpListsThisHostsAddressesAndKeepsTheChoice() throws Exception {
        final JComboBox<?> ips = field(pf, "ipadresses");
        // The expected count is every address the local host name resolves to, and the combo must
        // list exactly that many.
        InetAddress[] mine = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
        assertEquals(mine.length, ips.getItemCount());
        final InetAddress last = mine[mine.length - 1];
        // The selection is made on the event thread and is expected to reach the saved
        // configuration without any further action.
        edt(() -> ips.setSelectedItem(last));
        assertEquals(last.getHostAddress(), TestHomes.saved().getMyIpAdress());

        // the refresh button lists them again, the saved choice still selected
        click(pf, "jButton2");
        assertEquals(mine.length, ips.getItemCount());
        assertEquals(last, ips.getSelectedItem());
    }

    @Test
    public void job5AddFromTheFileMenuSavesAndShowsTheContact() throws Exception {
        click(pf, "jMenuItem3");
        // The menu item alone must enable the form, before any press of the add button.
        assertTrue(((JTextField) field(cl, "name")).isEnabled());
        addByForm("Alice", "Martin", "127.0.0.21");

        assertEquals("Martin", savedWithIp("127.0.0.21").getSurname());
        assertNotNull(shown(pf.getPfListContact(), "127.0.0.21"));
        assertNotNull(shown((Container) field(cl, "jListContact"), "127.0.0.21"));
        // After a successful add, the form is back to disabled.
        assertFalse(((JTextField) field(cl, "name")).isEnabled());
    }

    @Test
    public void job5AddRefusesAnEmptyNameAnEmptyIpAndTheSameContactTwice() throws Exception {
        int before = TestHomes.savedContacts().size();
        if (!((JTextField) field(cl, "name")).isEnabled()) {
            click(cl, "addBtn");
        }
        // A name of a single space, with a valid IP, must be refused with a message containing
        // "nom".
        type(cl, "name", " ");
        type(cl, "surname", "");
        type(cl, "ipAdresse", "127.0.0.22");
        // clickLater is used where a modal message is expected, so that the test thread stays free
        // to close it with closeMessage.
        clickLater(cl, "addBtn");
        assertTrue(closeMessage().contains("nom"));
        type(cl, "name", "Sans");
        type(cl, "ipAdresse", "");
        clickLater(cl, "addBtn");
        // An empty IP brings two messages in turn, closed one after the other. Nothing is saved,
        // and the form stays enabled so the input can be corrected.
        assertTrue(closeMessage().contains("Adresse IP"));
        assertTrue(closeMessage().contains("adresse ip valide"));
        assertEquals(before, TestHomes.savedContacts().size());
        assertTrue(((JTextField) field(cl, "name")).isEnabled());

        type(cl, "ipAdresse", "127.0.0.22");
        click(cl, "addBtn");
        assertEquals(before + 1, TestHomes.savedContacts().size());
        // The first press opens the form again and the next one submits the same name and IP. This
        // must be refused with the contactExist message and save nothing.
        click(cl, "addBtn");
        clickLater(cl, "addBtn");
        assertEquals(GlobalFunctions.getAppBundle().getString("ContactList.contactExist"), closeMessage());
        assertEquals(before + 1, TestHomes.savedContacts().size());
    }

    @Test
    public void job6ModifyAndDeleteActOnTheClickedContact() throws Exception {
        addByForm("Modif", "Avant", "127.0.0.31");
        addByForm("Efface", "Moi", "127.0.0.32");
        // The main window's jButton3 is pressed before any row of the contact window's list is
        // used.
        click(pf, "jButton3");
        final Container list = field(cl, "jListContact");

        final ContactGUI toModify = shown(list, "127.0.0.31");
        // A row is pressed only once it is showing and has a width, since a press on a component
        // that is not yet laid out would miss it.
        waitFor("the contact shown in the contact window, to be clicked", 5000, () -> toModify.isShowing() && toModify.getWidth() > 0);
        press(toModify);
        // modifBtn is pressed twice: first to start editing the pressed contact, then to save the
        // typed surname.
        click(cl, "modifBtn");
        type(cl, "surname", "Apres");
        click(cl, "modifBtn");
        assertEquals("Apres", savedWithIp("127.0.0.31").getSurname());
        // The lowercase "apres" is expected to match the saved surname "Apres".
        search("apres");
        assertTrue("the main window shows the change, reachable by search", shown(pf.getPfListContact(), "127.0.0.31").isVisible());
        assertFalse(shown(pf.getPfListContact(), "127.0.0.32").isVisible());
        // Clearing the box shows every row again, so the next row can be pressed.
        search("");

        press(shown(list, "127.0.0.32"));
        click(cl, "delBtn");
        // Deletion is awaited rather than asserted at once, because the saved contacts and the
        // lists change after the click returns.
        waitFor("the contact deleted", 10000, () -> savedWithIp("127.0.0.32") == null);
        // All three lists, the recent actions panel included, must drop the deleted row, while the
        // modified contact stays in both windows with a laid-out row.
        waitFor("the lists of both windows refreshed", 10000,
                () -> shown(pf.getPfListContact(), "127.0.0.32") == null && shown(pf.getPanRecentActions(), "127.0.0.32") == null
                && shown(list, "127.0.0.32") == null && shown(pf.getPfListContact(), "127.0.0.31") != null
                && shown(list, "127.0.0.31").getWidth() > 0);
        assertNotNull(savedWithIp("127.0.0.31"));
    }

    @Test
    public void job7SearchNarrowsTheListAfterAnAddAndAClearedBoxShowsAll() throws Exception {
        addByForm("Bernard", "Durand", "127.0.0.41");
        addByForm("Chloe", "Petit", "127.0.0.42");
        search("bern");
        assertTrue(shown(pf.getPfListContact(), "127.0.0.41").isVisible());
        assertFalse(shown(pf.getPfListContact(), "127.0.0.42").isVisible());
        search("");
        assertTrue(shown(pf.getPfListContact(), "127.0.0.41").isVisible());
        assertTrue(shown(pf.getPfListContact(), "127.0.0.42").isVisible());
    }

    /**
     * Sets the text and dispatches a synthetic KEY_RELEASED on the event thread, since setting the
     * text alone does not filter the list; the key code and character given are arbitrary.
     */
    private static void search(final String text) throws Exception {
        final JTextField box = field(pf, "txtSearch");
        edt(() -> {
            box.setText(text);
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n'));
        });
    }

    @Test
    public void job5TheRecentTabListsTheLastChatFirst() throws Exception {
        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // added newest first: each takes the last free place of the list, so the oldest comes first in it
        for (int i = 1; i <= 3; i++) {
            final Contact c = TestHomes.contact("Recent" + i, "R", "127.0.0.5" + i, "recent-" + i);
            // Recent1 last chatted one day ago and Recent3 three days ago.
            c.setLastChatDate(new Date(now - i * day));
            // The contacts go straight to addConctact on the event thread, without using the form.
            onEdt(() -> cl.addConctact(c));
        }
        List<String> order = onEdt(() -> {
            List<String> ips = new ArrayList<String>();
            for (Component c : pf.getPanRecentActions().getComponents()) {
                if (c instanceof ContactGUI && ((ContactGUI) c).getCnt().getIpAdresse().startsWith("127.0.0.5")) {
                    ips.add(((ContactGUI) c).getCnt().getIpAdresse());
                }
            }
            return ips;
        });
        // Recent1, the most recent chat, is expected first and Recent3 last.
        assertEquals(Arrays.asList("127.0.0.51", "127.0.0.52", "127.0.0.53"), order);
    }
}
