package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.DeviceConnections;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.VideoTransmit;
import framecapture.modele.Programmation;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Jobs 16-21: my webcam recorded to AVI, its preview, the IP camera, the overlays, the player window and the
 * recording schedule, driven from the main window's buttons and menu items, with the stand-in camera (vfw://)
 */
public class WebcamToolsTest {

    private static Prinframe pf;

    @BeforeClass
    public static void start() throws Exception {
        // the settings of a first run, with the camera as the device dialog saves it (so that no device dialog opens)
        MyConfigurations conf = TestHomes.firstRun(null);
        conf.setIsVideoEnabled(true);
        conf.setVideoMediaLocator(new MediaLocator("vfw://0"));
        pf = TestHomes.start(conf);
    }

    /** closes a window as its close button does */
    private static void close(final Window w) throws Exception {
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    private static VideoScreen screenOf(JFrame f) {
        for (Component c : f.getContentPane().getComponents()) {
            if (c instanceof VideoScreen) {
                return (VideoScreen) c;
            }
        }
        return null;
    }

    /** opens my webcam with the toolbar button, waits for its first picture */
    private static JFrame openWebcam() throws Exception {
        click(pf, "jButton5");
        waitFor("webcam window", 20000, () -> {
            try {
                JFrame f = field(pf, "webcamFrame");
                return f != null && f.isShowing() && screenOf(f) != null && screenOf(f).getImage() != null;
            } catch (Exception e) {
                return false;
            }
        });
        return field(pf, "webcamFrame");
    }

    /** a press, release and click of the left button, as a click gives them */
    private static void clickAt(Component c, int x, int y) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
    }

    /** a drag with the left button, as the mouse gives it */
    private static void drag(Component c, Point from, Point to) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, from.x, from.y);
        for (int i = 1; i <= 4; i++) {
            mouse(c, MouseEvent.MOUSE_DRAGGED, from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4);
        }
        mouse(c, MouseEvent.MOUSE_RELEASED, to.x, to.y);
    }

    private static List<ImagePanel> items(VideoScreen vs) {
        List<ImagePanel> l = new ArrayList<ImagePanel>();
        for (ImagePanel ip : vs.getIm()) {
            if (ip != null) {
                l.add(ip);
            }
        }
        return l;
    }

    /** Job 16: the window shows the camera's moving picture; closing it leaves a finished AVI in the storage folder */
    @Test
    public void myWebcamShowsTheCameraAndLeavesAnAviOnClose() throws Exception {
        File folder = Main.getConf().getStorageDoc();
        List<String> before = Arrays.asList(folder.list());
        JFrame f = openWebcam();
        VideoScreen vs = screenOf(f);
        final Image first = vs.getImage();
        waitFor("a new picture", 5000, () -> vs.getImage() != first);
        Thread.sleep(2000);
        close(f);
        assertFalse(f.isDisplayable());

        File avi = null;
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(".avi") && !before.contains(file.getName())) {
                avi = file;
            }
        }
        assertNotNull("no AVI in " + folder, avi);
        try (RandomAccessFile raf = new RandomAccessFile(avi, "r")) {
            byte[] head = new byte[52];
            raf.readFully(head);
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            assertEquals("AVI ", new String(head, 8, 4, "US-ASCII"));
            int totalFrames = (head[48] & 0xff) | (head[49] & 0xff) << 8 | (head[50] & 0xff) << 16 | (head[51] & 0xff) << 24;
            // about 12 frames a second for the 2 s and more that the window was open
            assertTrue("frames: " + totalFrames, totalFrames >= 20);
        }
    }

    /** Job 17: the preview window shows my camera's live picture */
    @Test
    public void previewShowsMyCamera() throws Exception {
        click(pf, "jMenuItem23");
        final SmallScreenOfMe me = pf.getSmallScreenOfMe();
        waitFor("the camera in the preview", 20000, () -> me.playerComponent != null && me.playerComponent.isShowing());
        assertTrue(pf.getWebCamControlFrame().isShowing());
        assertEquals(Player.Started, DeviceConnections.getVidPl().getState());
        close(pf.getWebCamControlFrame());
    }

    /**
     * Job 18: the IP camera dialog given "ip/port" shows the RTP video sent there; closing the window ends the
     * reception, so that the port can be received on again
     */
    @Test
    public void ipCameraShowsTheStreamSentToItsPort() throws Exception {
        VideoTransmit tx = new VideoTransmit(Manager.createDataSource(new MediaLocator("vfw://0")), "127.0.0.1", "22100", false);
        tx.addPeer("127.0.0.1", "22200");
        tx.run();
        assertTrue(tx.isTransmiting());
        try {
            final List<Window> already = Arrays.asList(Window.getWindows());
            clickLater(pf, "camActivate");
            final JDialog d = awaitWindow("the address dialog", 5000, JDialog.class, w -> true);
            edt(() -> {
                find(d.getContentPane(), JTextField.class).get(0).setText("127.0.0.1/22200");
                find(d.getContentPane(), JButton.class).get(0).doClick();
            });
            JFrame cam = awaitWindow("the IP camera window with a picture", 30000, JFrame.class,
                    w -> !already.contains(w) && screenOf(w) != null && screenOf(w).getImage() != null);
            close(cam);
            waitFor("the port freed", 5000, () -> TestHomes.udpPortFree(22200));
        } finally {
            tx.stop();
        }
    }

    /** Job 19: an object of the palette is drawn on the webcam screen, moved, resized and deleted with the mouse */
    @Test
    public void overlayIsDrawnMovedResizedAndDeleted() throws Exception {
        click(pf, "jMenuItem24");
        assertTrue(pf.getAddsFrame().isShowing());
        Panobjet po = field(pf, "po");
        ImagePanel objet = find(po, ImagePanel.class).get(2);
        clickAt(objet, 5, 5);
        assertSame(objet, po.getSelectedItem());

        JFrame f = openWebcam();
        VideoScreen vs = screenOf(f);
        drag(vs, new Point(30, 30), new Point(130, 110));
        assertEquals(1, items(vs).size());
        ImagePanel ip = items(vs).get(0);
        assertSame(objet.getImage(), ip.getImage());
        assertEquals(new Rectangle(30, 30, 100, 80), ip.getBounds());

        drag(vs, new Point(80, 70), new Point(200, 150));
        assertEquals(1, items(vs).size());
        assertEquals(new Rectangle(150, 110, 100, 80), ip.getBounds());

        drag(vs, new Point(247, 187), new Point(287, 207));
        assertEquals(1, items(vs).size());
        assertEquals(new Rectangle(150, 110, 137, 97), ip.getBounds());

        clickAt(vs, 287, 112);
        assertTrue(items(vs).isEmpty());

        // drawn from its bottom right corner to its top left one
        drag(vs, new Point(130, 110), new Point(30, 30));
        assertEquals(1, items(vs).size());
        assertEquals(new Rectangle(30, 30, 100, 80), items(vs).get(0).getBounds());
        close(f);
    }

    /** Job 20: the player window opens with its player screen */
    @Test
    public void playerWindowOpens() throws Exception {
        click(pf, "jMenuItem18");
        JFrame f = field(pf, "playerFrame");
        assertTrue(f.isShowing());
        assertTrue(screenOf(f).getPlComp().isShowing());
        close(f);
    }

    /**
     * Job 21: the schedule window adds and removes a program and its days, read back as the surveillance loop
     * reads them; the toggle flips the global record setting
     */
    @Test
    public void scheduleAddsAndRemovesProgramsAndDaysAndToggleFlipsTheSetting() throws Exception {
        click(pf, "jMenuItem15");
        final ProgLect pl = field(pf, "pl");
        assertTrue(pl.isShowing());
        final JButton add = button(pl, GlobalFunctions.getAppBundle().getString("ProgLect.btnAdd.text"));
        final JButton remove = button(pl, GlobalFunctions.getAppBundle().getString("ProgLect.btnRemove.text"));
        final List<JCheckBox> days = find(pl.getContentPane(), JCheckBox.class);
        edt(() -> {
            add.doClick();
            days.get(1).doClick();
            days.get(3).doClick();
        });
        List<Programmation> progs = new ArrayList<Programmation>();
        for (Programmation p : pl.getPg()) {
            if (p != null) {
                progs.add(p);
            }
        }
        assertEquals(1, progs.size());
        assertEquals(2, progs.get(0).getNbreImagesSeconde());
        assertTrue(pl.containsDay(1));
        assertTrue(pl.containsDay(3));
        assertFalse(pl.containsDay(0));

        edt(() -> {
            find(pl.getContentPane(), JList.class).get(0).setSelectedIndex(0);
            remove.doClick();
            days.get(3).doClick();
        });
        for (Programmation p : pl.getPg()) {
            assertNull(p);
        }
        assertTrue(pl.containsDay(1));
        assertFalse(pl.containsDay(3));
        close(pl);

        boolean apply = GlobalFunctions.APPLY_GLOBAL_RECORD_CONFIGS;
        click(pf, "jRadioButtonMenuItem1");
        assertEquals(!apply, GlobalFunctions.APPLY_GLOBAL_RECORD_CONFIGS);
        click(pf, "jRadioButtonMenuItem1");
        assertEquals(apply, GlobalFunctions.APPLY_GLOBAL_RECORD_CONFIGS);
    }
}
