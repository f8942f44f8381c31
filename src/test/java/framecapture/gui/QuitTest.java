package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.modele.Contact;

import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 23: File > quit asks, saves the contacts and tells every contact that I left before the program ends.
 * Two contacts on hosts played by the test with the program's own objects: Carol (127.0.0.3), whose host takes a
 * second to answer, and Bob (127.0.0.2) after her. This instance listens on 4700 and reaches them on 4701.
 * The end of the program (System.exit) is stopped by a security manager that records what Bob had heard by then.
 */
public class QuitTest {

    /** a host that answers status messages with its card after a delay, and remembers whether it was told "left" */
    private static AtomicBoolean host(String ip, final long answerDelay) throws Exception {
        final AtomicBoolean toldLeft = new AtomicBoolean();
        TestHomes.host(ip, (cd, s) -> {
            if (cd.getWantsToCall().contains("thims") && "0".equals(cd.getForeignAudioport())) {
                toldLeft.set(true);
            }
            Thread.sleep(answerDelay);
            return card("Someone", ip);
        });
        return toldLeft;
    }

    private static Contact card(String name, String ip) {
        Contact c = TestHomes.contact(name, "", ip, name + "-uid");
        c.setState(Contact.AVAILABLE);
        return c;
    }

    @Test
    @SuppressWarnings("removal")
    public void quitTellsEveryContactBeforeTheProgramEnds() throws Exception {
        final Prinframe pf = TestHomes.start("Alice");
        Main.getConf().setServerPort(TestHomes.PEER_PORT);

        AtomicBoolean bobToldLeft = host("127.0.0.2", 0);
        host("127.0.0.3", 1000);
        // added last, so Carol comes first in the list the program walks
        onEdt(() -> pf.getCl().addConctact(card("Bob", "127.0.0.2")));
        onEdt(() -> pf.getCl().addConctact(card("Carol", "127.0.0.3")));

        final AtomicBoolean exited = new AtomicBoolean();
        final AtomicBoolean bobToldBeforeExit = new AtomicBoolean();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (!exited.getAndSet(true)) {
                    bobToldBeforeExit.set(bobToldLeft.get());
                    throw new SecurityException("the test keeps the program running");
                }
            }
        });
        try {
            clickLater(pf, "jMenuItem5");
            final String yes = UIManager.getString("OptionPane.yesButtonText");
            JDialog question = awaitWindow("the question whether to quit", 10000, JDialog.class, w -> button(w, yes) != null);
            edt(button(question, yes)::doClick);
            waitFor("the program ending", 15000, () -> exited.get());
        } finally {
            System.setSecurityManager(null);
        }

        assertTrue("Bob told that I left before the program ended", bobToldBeforeExit.get());
        String saved = new String(Files.readAllBytes(MyConfigurations.getContactFileList().toPath()));
        assertTrue("contacts saved", saved.contains("127.0.0.2") && saved.contains("127.0.0.3"));
    }
}
