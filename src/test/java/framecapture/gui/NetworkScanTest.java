package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.TestHomes;
import framecapture.modele.Contact;

import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.swing.JButton;

import org.junit.Test;

/**
 * Job 8: the toolbar's refresh-network button scans the LAN, adds the running instances as contacts and is
 * usable again afterwards. The other instance is a host of the LAN given by -Dfc.peer (e.g. the other
 * namespace of two-hosts.sh, running the program); without it only the button and the exclusion of this
 * machine's own addresses are checked.
 */
public class NetworkScanTest {

    @Test
    public void scanAddsTheOtherInstanceNotThisMachineAndTheButtonComesBack() throws Exception {
        final Prinframe pf = TestHomes.start();
        final JButton button = field(pf, "btnRefreshNetwork");

        edt(button::doClick);
        // Read right after doClick returns, so the click itself must disable the button.
        assertFalse("disabled while scanning", button.isEnabled());
        // The scan may take up to three minutes.
        waitFor("the scan to end", 180000, () -> button.isEnabled());

        String peer = System.getProperty("fc.peer");
        boolean peerAdded = false;
        for (Contact c : pf.getCl().getListeContact()) {
            // The contact list can hold null entries.
            if (c != null) {
                // getByInetAddress returns null when no local interface has that address, so a
                // non-null result means this machine.
                assertNull("this machine added as a contact: " + c, NetworkInterface.getByInetAddress(InetAddress.getByName(c.getIpAdresse())));
                peerAdded |= c.getIpAdresse().equals(peer);
            }
        }
        // Without fc.peer, only the exclusion of this machine is checked.
        if (peer != null) {
            assertTrue("the other instance added", peerAdded);
            assertTrue("saved", TestHomes.savedContacts().stream().anyMatch(c -> peer.equals(c.getIpAdresse())));
            assertNotNull("shown in the main window", row(pf.getPfListContact(), r -> peer.equals(r.getCnt().getIpAdresse())));
        }
    }
}
