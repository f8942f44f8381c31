package framecapture;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
import static org.junit.Assert.*;

import framecapture.gui.TransferFileGUI;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.FileStreamTransfer;
import tools.GlobalFunctions;

/**
 * Job 2: Options > settings edits my name, e-mail, storage folder and ring tone; the settings are saved,
 * the name is what a contact's status refresh gets back, a received file lands in the storage folder and
 * the ring player plays the chosen tone from the first ring.
 */
public class SettingsTest {

    private static principal frm;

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
    }

    /** Options > settings */
    private static void openSettings() throws Exception {
        final AbstractButton settings = field(Main.getPrinframe(), "jMenuItem22");
        onEdt(() -> {
            settings.doClick();
            return null;
        });
        frm = Main.getFrm();
        assertTrue(frm.isShowing());
    }

    private static List<JButton> buttons(Container c, List<JButton> found) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton) {
                found.add((JButton) k);
            } else if (k instanceof Container) {
                buttons((Container) k, found);
            }
        }
        return found;
    }

    /** presses a settings "Browse..." button and chooses f in the file dialog it opens */
    private static void browse(int index, final File f) throws Exception {
        final JButton btn = buttons(frm.getContentPane(), new ArrayList<JButton>()).get(index);
        EventQueue.invokeLater(() -> btn.doClick());
        final JFileChooser[] chooser = new JFileChooser[1];
        waitFor("file dialog", 5000, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                    return true;
                }
            }
            return false;
        });
        onEdt(() -> {
            chooser[0].setSelectedFile(f);
            chooser[0].approveSelection();
            return null;
        });
    }

    @Test
    public void savedSettingsReachContactsStorageAndRing() throws Exception {
        File storage = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER, "Received");
        storage.mkdirs();
        File tone = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER, "tone.wav");
        Files.copy(Main.getConf().getAudioFile().toPath(), tone.toPath());
        openSettings();

        final JTextField txtName = field(frm, "txtName");
        final JTextField txtEmail = field(frm, "txtEmail");
        final JTextField txtRingTone = field(frm, "txtRingTone");
        onEdt(() -> {
            txtName.setText("Alice Durand");
            txtEmail.setText("alice@example.org");
            return null;
        });
        browse(0, storage);
        browse(1, tone);
        waitFor("chosen tone shown", 5000, () -> txtRingTone.getText().equals(tone.getAbsolutePath()));
        onEdt(() -> {
            frm.getRootPane().getDefaultButton().doClick();
            return null;
        });
        assertFalse(frm.isVisible());

        // saved
        MyConfigurations saved = (MyConfigurations) GlobalFunctions.loadObject(MyConfigurations.getMainPageConfigFile());
        assertEquals("Alice Durand", saved.getNompre());
        assertEquals("alice@example.org", saved.getEmail());
        assertEquals(storage.getAbsolutePath(), saved.getStorageDoc().getAbsolutePath());
        assertEquals(tone.getAbsolutePath(), saved.getAudioFile().getAbsolutePath());

        // a contact refreshing my status gets my name back (what the other host shows for me)
        Contact other = new Contact();
        other.setIpAdresse("127.0.0.1");
        other.refreshState();
        assertEquals("Alice Durand", other.getName());

        // the first ring plays the chosen tone
        assertTrue(((com.sun.media.BasicPlayer) MessageManager.getPl()).getMediaLocator().toString().endsWith(tone.getAbsolutePath()));

        // a file sent to me lands in the storage folder
        File sent = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER, "sent.bin");
        byte[] data = new byte[150000];
        new Random(3).nextBytes(data);
        Files.write(sent.toPath(), data);
        ClientMessageSocket msg = new ClientMessageSocket("127.0.0.1", Main.getConf().getServerPort(),
                new String[]{"", sent.getName(), "" + sent.length(), "0", "0", "0", "0", "0", "sendFile"}, 10);
        assertTrue(msg.getResult().contains("ok"));
        new FileStreamTransfer(sent, msg.getClient().getOutputStream(), new TransferFileGUI(), other, null).start();
        final File[] received = new File[1];
        waitFor("file in the storage folder", 10000, () -> (received[0] = find(storage, "_" + sent.getName())) != null
                && received[0].length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(received[0].toPath()));
    }

    @Test
    public void cancelKeepsTheSavedSettings() throws Exception {
        openSettings();
        final JTextField txtName = field(frm, "txtName");
        final String name = Main.getConf().getNompre();
        long savedAt = MyConfigurations.getMainPageConfigFile().lastModified();
        onEdt(() -> {
            txtName.setText("Not Saved");
            buttons(frm.getContentPane(), new ArrayList<JButton>()).stream()
                    .filter(b -> b.getText().equals(GlobalFunctions.getAppBundle().getString("principal.btnCancel.text")))
                    .findFirst().get().doClick();
            return null;
        });
        assertFalse(frm.isVisible());
        assertEquals(name, Main.getConf().getNompre());
        assertEquals(savedAt, MyConfigurations.getMainPageConfigFile().lastModified());
        openSettings();
        assertEquals(name, txtName.getText());
        onEdt(() -> {
            frm.setVisible(false);
            return null;
        });
    }

    private static File find(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                File r = f.isDirectory() ? find(f, suffix) : (f.getName().endsWith(suffix) ? f : null);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
