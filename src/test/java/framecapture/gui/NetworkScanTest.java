package framecapture.gui;

import static framecapture.TestUi.field;
import static framecapture.TestUi.onEdt;
import static framecapture.TestUi.waitFor;
import static org.junit.Assert.*;

import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.modele.Contact;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.swing.JButton;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 8: the toolbar's refresh-network button scans the LAN, adds the running instances as contacts and is
 * usable again afterwards. The other instance is a host of the LAN given by -Dfc.peer (e.g. the other
 * namespace of two-hosts.sh, running the program); without it only the button and the exclusion of this
 * machine's own addresses are checked.
 */
public class NetworkScanTest {

    @Test
    public void scanAddsTheOtherInstanceNotThisMachineAndTheButtonComesBack() throws Exception {
        TestHomes.clear();
        MyConfigurations conf = new MyConfigurations();
        conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
        conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
        conf.setIsAudioEnabled(false);
        conf.setIsVideoEnabled(false);
        conf.getStorageDoc().mkdirs();
        GlobalFunctions.SaveConfigurations(conf);
        Main.main(new String[0]);
        final Prinframe pf = Main.getPrinframe();
        final JButton button = field(pf, "btnRefreshNetwork");

        onEdt(() -> {
            button.doClick();
            return null;
        });
        assertFalse("disabled while scanning", button.isEnabled());
        waitFor("the scan to end", 180000, () -> button.isEnabled());

        String peer = System.getProperty("fc.peer");
        boolean peerAdded = false;
        for (Contact c : pf.getCl().getListeContact()) {
            if (c != null) {
                assertNull("this machine added as a contact: " + c, NetworkInterface.getByInetAddress(InetAddress.getByName(c.getIpAdresse())));
                peerAdded |= c.getIpAdresse().equals(peer);
            }
        }
        if (peer != null) {
            assertTrue("the other instance added", peerAdded);
            boolean saved = false;
            for (Contact c : (Contact[]) GlobalFunctions.loadObjectFromXml(MyConfigurations.getContactFileList())) {
                saved |= c != null && peer.equals(c.getIpAdresse());
            }
            assertTrue("saved", saved);
            boolean shown = false;
            for (java.awt.Component c : pf.getPfListContact().getComponents()) {
                shown |= c instanceof ContactGUI && peer.equals(((ContactGUI) c).getCnt().getIpAdresse());
            }
            assertTrue("shown in the main window", shown);
        }
    }
}
