package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Jobs 4-7: my IP combo; add, modify, delete contacts from the main window's menu and the contact window;
 * search the main window's list. Each test uses its own contacts (127.0.0.x, where nothing answers presence).
 */
public class ContactsTest {

    private static Prinframe pf;
    private static ContactList cl;

    @BeforeClass
    public static void start() throws Exception {
        TestHomes.clear();
        // the settings of a first run once the device dialog is answered (so that no device dialog opens)
        MyConfigurations conf = new MyConfigurations();
        conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
        conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
        conf.setIsAudioEnabled(false);
        conf.setIsVideoEnabled(false);
        conf.getStorageDoc().mkdirs();
        GlobalFunctions.SaveConfigurations(conf);
        Main.main(new String[0]);
        pf = Main.getPrinframe();
        cl = pf.getCl();
    }

    private static void click(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    private static void type(String field, String text) throws Exception {
        final JTextField f = field(cl, field);
        onEdt(() -> {
            f.setText(text);
            return null;
        });
    }

    /** fills the contact window's form and presses its add button (the first press enables the form) */
    private static void addByForm(String name, String surname, String ip) throws Exception {
        if (!((JTextField) field(cl, "name")).isEnabled()) {
            click(cl, "addBtn");
        }
        type("name", name);
        type("surname", surname);
        type("ipAdresse", ip);
        click(cl, "addBtn");
    }

    /** the contacts saved in contact.fmcnt (read again while another thread is writing it) */
    private static List<Contact> saved() {
        List<Contact> ret = new ArrayList<Contact>();
        Contact[] all;
        while ((all = (Contact[]) GlobalFunctions.loadObjectFromXml(MyConfigurations.getContactFileList())) == null) {
            Thread.yield();
        }
        for (Contact c : all) {
            if (c != null) {
                ret.add(c);
            }
        }
        return ret;
    }

    private static Contact savedWithIp(String ip) {
        for (Contact c : saved()) {
            if (ip.equals(c.getIpAdresse())) {
                return c;
            }
        }
        return null;
    }

    /** the contact GUI of that IP shown in a list panel, or null */
    private static ContactGUI shown(Container list, String ip) {
        for (Component c : list.getComponents()) {
            if (c instanceof ContactGUI && ip.equals(((ContactGUI) c).getCnt().getIpAdresse())) {
                return (ContactGUI) c;
            }
        }
        return null;
    }

    /** closes the message dialog that is showing and returns its message */
    private static String closeMessage() throws Exception {
        final String[] msg = new String[1];
        waitFor("a message", 10000, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    msg[0] = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
                    w.dispose();
                    return true;
                }
            }
            return false;
        });
        return msg[0];
    }

    /** presses the add button without waiting, since it may show a modal message */
    private static void clickLater(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        java.awt.EventQueue.invokeLater(() -> b.doClick());
    }

    @Test
    public void job4MyIpListsThisHostsAddressesAndKeepsTheChoice() throws Exception {
        final JComboBox<?> ips = field(pf, "ipadresses");
        InetAddress[] mine = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
        assertEquals(mine.length, ips.getItemCount());
        final InetAddress last = mine[mine.length - 1];
        onEdt(() -> {
            ips.setSelectedItem(last);
            return null;
        });
        MyConfigurations saved = (MyConfigurations) GlobalFunctions.loadObject(MyConfigurations.getMainPageConfigFile());
        assertEquals(last.getHostAddress(), saved.getMyIpAdress());

        // the refresh button lists them again, the saved choice still selected
        click(pf, "jButton2");
        assertEquals(mine.length, ips.getItemCount());
        assertEquals(last, ips.getSelectedItem());
    }

    @Test
    public void job5AddFromTheFileMenuSavesAndShowsTheContact() throws Exception {
        click(pf, "jMenuItem3");
        assertTrue(((JTextField) field(cl, "name")).isEnabled());
        type("name", "Alice");
        type("surname", "Martin");
        type("ipAdresse", "127.0.0.21");
        click(cl, "addBtn");

        assertEquals("Martin", savedWithIp("127.0.0.21").getSurname());
        assertNotNull(shown(pf.getPfListContact(), "127.0.0.21"));
        assertNotNull(shown((Container) field(cl, "jListContact"), "127.0.0.21"));
        assertFalse(((JTextField) field(cl, "name")).isEnabled());
    }

    @Test
    public void job5AddRefusesAnEmptyNameAnEmptyIpAndTheSameContactTwice() throws Exception {
        int before = saved().size();
        if (!((JTextField) field(cl, "name")).isEnabled()) {
            click(cl, "addBtn");
        }
        type("name", " ");
        type("surname", "");
        type("ipAdresse", "127.0.0.22");
        clickLater(cl, "addBtn");
        assertTrue(closeMessage().contains("nom"));
        type("name", "Sans");
        type("ipAdresse", "");
        clickLater(cl, "addBtn");
        assertTrue(closeMessage().contains("Adresse IP"));
        assertTrue(closeMessage().contains("adresse ip valide"));
        assertEquals(before, saved().size());
        assertTrue(((JTextField) field(cl, "name")).isEnabled());

        type("ipAdresse", "127.0.0.22");
        click(cl, "addBtn");
        assertEquals(before + 1, saved().size());
        click(cl, "addBtn");
        clickLater(cl, "addBtn");
        assertEquals(GlobalFunctions.getAppBundle().getString("ContactList.contactExist"), closeMessage());
        assertEquals(before + 1, saved().size());
    }

    @Test
    public void job6ModifyAndDeleteActOnTheClickedContact() throws Exception {
        addByForm("Modif", "Avant", "127.0.0.31");
        addByForm("Efface", "Moi", "127.0.0.32");
        click(pf, "jButton3");
        final Container list = field(cl, "jListContact");

        final ContactGUI toModify = shown(list, "127.0.0.31");
        waitFor("the contact shown in the contact window, to be clicked", 5000, () -> toModify.isShowing() && toModify.getWidth() > 0);
        press(toModify);
        click(cl, "modifBtn");
        type("surname", "Apres");
        click(cl, "modifBtn");
        assertEquals("Apres", savedWithIp("127.0.0.31").getSurname());
        search("apres");
        assertTrue("the main window shows the change, reachable by search", shown(pf.getPfListContact(), "127.0.0.31").isVisible());
        assertFalse(shown(pf.getPfListContact(), "127.0.0.32").isVisible());
        search("");

        press(shown(list, "127.0.0.32"));
        click(cl, "delBtn");
        waitFor("the contact deleted", 10000, () -> savedWithIp("127.0.0.32") == null);
        waitFor("the lists of both windows refreshed", 10000,
                () -> shown(pf.getPfListContact(), "127.0.0.32") == null && shown(pf.getPanRecentActions(), "127.0.0.32") == null
                && shown(list, "127.0.0.32") == null && shown(pf.getPfListContact(), "127.0.0.31") != null
                && shown(list, "127.0.0.31").getWidth() > 0);
        assertNotNull(savedWithIp("127.0.0.31"));
    }

    private static void press(final ContactGUI c) throws Exception {
        onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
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

    private static void search(final String text) throws Exception {
        final JTextField box = field(pf, "txtSearch");
        onEdt(() -> {
            box.setText(text);
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n'));
            return null;
        });
    }
}
