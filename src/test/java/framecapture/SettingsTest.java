package framecapture;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.gui.TransferFileGUI;
import framecapture.modele.Contact;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;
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

    /**
     * The settings form, set by openSettings from Main.getFrm().
     */
    private static principal frm;

    @BeforeClass
    public static void start() throws Exception {
        // Both tests share this one program start, and neither depends on the other running first.
        TestHomes.start();
    }

    /** Options > settings */
    private static void openSettings() throws Exception {
        click(Main.getPrinframe(), "jMenuItem22");
        frm = Main.getFrm();
        assertTrue(frm.isShowing());
    }

    /** presses a settings "Browse..." button and chooses f in the file dialog it opens */
    private static void browse(int index, final File f) throws Exception {
        // Button 0 browses for the storage folder and button 1 for the ring tone. invokeLater is
        // used because each opens a modal file dialog.
        EventQueue.invokeLater(find(frm.getContentPane(), JButton.class).get(index)::doClick);
        choose(5000, f);
    }

    @Test
    public void savedSettingsReachContactsStorageAndRing() throws Exception {
        // Both files are created under the default data folder so TestHomes.clear() removes them.
        File storage = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER, "Received");
        storage.mkdirs();
        File tone = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER, "tone.wav");
        // Copies the current ring so the chosen tone is a playable file at a new path.
        Files.copy(Main.getConf().getAudioFile().toPath(), tone.toPath());
        openSettings();

        final JTextField txtRingTone = field(frm, "txtRingTone");
        type(frm, "txtName", "Alice Durand");
        type(frm, "txtEmail", "alice@example.org");
        browse(0, storage);
        browse(1, tone);
        // The chooser's answer reaches the field only after its modal loop returns on the event
        // thread.
        waitFor("chosen tone shown", 5000, () -> txtRingTone.getText().equals(tone.getAbsolutePath()));
        // The default button is the one that saves and hides the form.
        edt(frm.getRootPane().getDefaultButton()::doClick);
        assertFalse(frm.isVisible());

        // saved
        MyConfigurations saved = TestHomes.saved();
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
        // Random bytes from a fixed seed make the content reproducible, so any lost or reordered
        // byte fails the comparison.
        byte[] data = new byte[150000];
        new Random(3).nextBytes(data);
        Files.write(sent.toPath(), data);
        // A sendFile request carrying the file's name and length. The server must answer "ok"
        // before the bytes are streamed.
        ClientMessageSocket msg = new ClientMessageSocket("127.0.0.1", Main.getConf().getServerPort(),
                new String[]{"", sent.getName(), "" + sent.length(), "0", "0", "0", "0", "0", "sendFile"}, 10);
        assertTrue(msg.getResult().contains("ok"));
        new FileStreamTransfer(sent, msg.getClient().getOutputStream(), new TransferFileGUI(), other, null).start();
        final File[] received = new File[1];
        // The received name only ends with "_" plus the sent name and may sit in a subfolder.
        // Waiting until the full length arrives avoids comparing a partial file.
        waitFor("file in the storage folder", 10000, () -> (received[0] = findFile(storage, "_" + sent.getName())) != null
                && received[0].length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(received[0].toPath()));
    }

    @Test
    public void cancelKeepsTheSavedSettings() throws Exception {
        openSettings();
        final JTextField txtName = field(frm, "txtName");
        final String name = Main.getConf().getNompre();
        // The file time shows that Cancel writes nothing to disk.
        long savedAt = MyConfigurations.getMainPageConfigFile().lastModified();
        edt(() -> {
            txtName.setText("Not Saved");
            // The button is found by its bundle text so the test follows the current language.
            button(frm.getContentPane(), GlobalFunctions.getAppBundle().getString("principal.btnCancel.text")).doClick();
        });
        assertFalse(frm.isVisible());
        assertEquals(name, Main.getConf().getNompre());
        assertEquals(savedAt, MyConfigurations.getMainPageConfigFile().lastModified());
        openSettings();
        // After Cancel the reopened form shows the saved name, not the typed one.
        assertEquals(name, txtName.getText());
        edt(() -> frm.setVisible(false));
    }

    /**
     * Depth first, returning the first file whose name ends with suffix, or null. An unreadable
     * folder counts as empty.
     */
    private static File findFile(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                File r = f.isDirectory() ? findFile(f, suffix) : (f.getName().endsWith(suffix) ? f : null);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
