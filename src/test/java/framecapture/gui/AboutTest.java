package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static org.junit.Assert.*;

import framecapture.InterfaceModif.FCFrame;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 22: Help > about shows the name and version and the help link; Close hides it and the menu shows it again.
 */
public class AboutTest {

    private static void collect(Container c, List<Component> found) {
        for (Component k : c.getComponents()) {
            found.add(k);
            if (k instanceof Container) {
                collect((Container) k, found);
            }
        }
    }

    @Test
    public void aboutShowsNameVersionAndHelpLink() throws Exception {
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
        final Prinframe pf = Main.getPrinframe();
        final AbstractButton item = field(pf, "jMenuItem2");
        onEdt(() -> {
            item.doClick();
            return null;
        });
        final AboutGUI about = field(pf, "about");
        assertTrue(about.isShowing());

        List<Component> all = new ArrayList<Component>();
        collect(about.getContentPane(), all);
        String texts = "";
        JButton close = null;
        for (Component k : all) {
            if (k instanceof JLabel) {
                texts += ((JLabel) k).getText() + "\n";
            } else if (k instanceof JButton) {
                close = (JButton) k;
            }
        }
        assertTrue(texts, texts.contains(FCFrame.APPNAME_AND_VERSION));
        assertTrue(texts, texts.contains("href='" + AboutGUI.helpLink + "'"));

        final JButton btnClose = close;
        onEdt(() -> {
            btnClose.doClick();
            return null;
        });
        assertFalse(about.isShowing());
        onEdt(() -> {
            item.doClick();
            return null;
        });
        assertSame(about, field(pf, "about"));
        assertTrue(about.isShowing());
    }
}
