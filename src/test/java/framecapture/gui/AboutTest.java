package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.InterfaceModif.FCFrame;
import framecapture.TestHomes;

import javax.swing.JButton;

import org.junit.Test;

/**
 * Job 22: Help > about shows the name and version and the help link; Close hides it and the menu shows it again.
 */
public class AboutTest {

    @Test
    public void aboutShowsNameVersionAndHelpLink() throws Exception {
        // Started with no name set.
        final Prinframe pf = TestHomes.start();
        click(pf, "jMenuItem2");
        final AboutGUI about = field(pf, "about");
        assertTrue(about.isShowing());

        String texts = labels(about.getContentPane());
        assertTrue(texts, texts.contains(FCFrame.APPNAME_AND_VERSION));
        assertTrue(texts, texts.contains("href='" + AboutGUI.helpLink + "'"));

        // The about window's first button is Close.
        edt(find(about.getContentPane(), JButton.class).get(0)::doClick);
        assertFalse(about.isShowing());
        click(pf, "jMenuItem2");
        // The menu shows the same window again instead of building a new one.
        assertSame(about, field(pf, "about"));
        assertTrue(about.isShowing());
    }
}
