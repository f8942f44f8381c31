package framecapture;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.gui.Prinframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Job 3: Options > language saves the language; the next start of the program shows its texts in it.
 * Each start is a real start of the program in its own JVM (main below), on the same data folder.
 */
public class LanguageTest {

    @Test
    public void chosenLanguageShowsAtNextStartAndBack() throws Exception {
        // The first start must find no saved language, so it comes up in English with the English
        // item disabled.
        TestHomes.clear();

        // Choosing French saves "fr" at once, and the restart message is already in French while
        // the window texts stay English.
        List<String> first = start("mnItFr");
        assertTrue(first.toString(), first.contains("TEXTS File|Language|Help|Refresh|Search"));
        assertTrue(first.toString(), first.contains("ENABLED false true"));
        assertTrue(first.toString(), first.contains("MESSAGE Redémarrez l'application pour utiliser la nouvelle langue."));
        assertEquals("fr", TestHomes.saved().getLocale());

        // The second start reads the saved "fr", so its window is French and the French item is
        // disabled. Choosing English saves "en" back.
        List<String> second = start("mnItEng");
        assertTrue(second.toString(), second.contains("TEXTS Fichier|Langue|Aide|Actualiser|Rechercher"));
        assertTrue(second.toString(), second.contains("ENABLED true false"));
        assertTrue(second.toString(), second.contains("MESSAGE Restart the application to use the new language."));
        assertEquals("en", TestHomes.saved().getLocale());
    }

    /** starts the program in a new JVM on this test's data folder; returns the lines main below printed */
    private static List<String> start(String languageItem) throws Exception {
        // Under surefire the test class path is in this property. Elsewhere java.class.path holds
        // it.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The same user.home makes each child JVM use this test's data folder.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + System.getProperty("user.home"), "-cp", cp, LanguageTest.class.getName(), languageItem)
                .redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        // The loop ends when the child closes its output, normally at its exit. stderr is merged
        // so neither pipe fills up and blocks the child.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            for (String l = in.readLine(); l != null; l = in.readLine()) {
                lines.add(l);
            }
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return lines;
    }

    /**
     * One start of the program: prints the main window's texts and which language items are enabled,
     * chooses the language item given and prints the message it shows, then quits
     */
    public static void main(String[] args) throws Exception {
        // Writes UTF-8 so the accented message survives, since start decodes the child's output as
        // UTF-8.
        System.setOut(new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, "UTF-8"));
        Main.main(new String[0]);
        Prinframe pf = Main.getPrinframe();
        StringBuilder texts = new StringBuilder();
        for (String name : new String[]{"jMenu2", "jMenu8", "jMenu3", "jButton2"}) {
            texts.append(((AbstractButton) field(pf, name)).getText()).append('|');
        }
        texts.append(((JTextComponent) field(pf, "txtSearch")).getText());
        System.out.println("TEXTS " + texts);
        System.out.println("ENABLED " + ((AbstractButton) field(pf, "mnItEng")).isEnabled() + " "
                + ((AbstractButton) field(pf, "mnItFr")).isEnabled());
        // The item shows a modal dialog, so a click on the event thread would block this thread
        // until the dialog closes.
        clickLater(pf, args[0]);
        System.out.println("MESSAGE " + closeMessage());
        // Exits explicitly because the program's windows and listening threads would keep this JVM
        // alive.
        System.exit(0);
    }
}
