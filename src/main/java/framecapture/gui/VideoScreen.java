package framecapture.gui;

import framecapture.Avicreators;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.JOptionPane;

import tools.GlobalFunctions;

/**
 * Video screen of the webcam window, the IP camera windows and the player: draws the current frame, the date and
 * the overlay objects placed with the mouse. (The contrast, brightness, negative and gray values are kept for
 * Prinframe's filter methods.)
 * The webcam screen also records what it shows into an AVI file (Avicreators) until it is closed.
 */
public class VideoScreen extends VideoScreenForCall {

    private int nbreContraste = 0;
    private int nbreLum = 0;
    private boolean negatif = false;
    private boolean gray = false;
    /**
     * 30 places for overlay objects. null is a free place, and the index is the item number used
     * by the selection.
     */
    private ImagePanel[] im = new ImagePanel[30];
    private Image selectedImage = null;
    private Avicreators recorder = null;
    /**
     * Read by the grab thread, cleared by stopDevices.
     */
    private volatile boolean grabbing = false;

    /**
     * A screen showing what setImage or setPlayer gives it
     */
    public VideoScreen() {
        removeAll();
        setLayout(new BorderLayout());
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(320, 240));
        // -1 means no selection.
        setSelectedItem(-1);
    }

    /**
     * Live view of my webcam, recorded into an AVI file
     *
     * @param recordFile the AVI file
     */
    public VideoScreen(MediaLocator recordFile) {
        this();
        // Backslashes are turned into slashes in the locator.
        setOutMl(new MediaLocator(recordFile.toExternalForm().replace('\\', '/')));
        try {
            Player camera = Manager.createRealizedPlayer(new MediaLocator("vfw://"));
            camera.start();
            // Records at the camera's picture size, else 320x240.
            Dimension size = camera.getVisualComponent() != null
                    ? camera.getVisualComponent().getPreferredSize() : getPreferredSize();
            // Created before setPlayer starts the grab loop, so the first frames are recorded.
            recorder = new Avicreators(size.width, size.height, getNbreImPerSecond(), getOutMl());
            setPlayer(camera);
            // Avicreators does not throw; a null processor marks its failure, while the camera
            // keeps showing.
            if (recorder.getProcessor() == null) {
                throw new Exception("Unable to record into " + getOutMl().toExternalForm());
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), GlobalFunctions.getAppBundle().getString("Prinframe.jMenuItem3.text"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The player window's screen, with its control bar
     *
     * @param file not used
     * @param s not used
     */
    public VideoScreen(MediaLocator file, String s) {
        this();
        setAfficherDate(false);
        add(getPlComp(), BorderLayout.SOUTH);
        Dimension bar = getPlComp().getPreferredSize();
        // At least 320 wide; the bar's height is added under a 240 picture.
        setPreferredSize(new Dimension(Math.max(320, bar.width), 240 + bar.height));
    }

    /**
     * Shows the player's pictures: its frames are grabbed nbreImPerSecond times a second
     */
    @Override
    public void setPlayer(Player player) {
        super.setPlayer(player);
        // One grab thread at most; a later setPlayer only changes the player it reads.
        if (player != null && !grabbing) {
            grabbing = true;
            Thread grabber = new Thread(new Runnable() {
                public void run() {
                    grabLoop();
                }
            }, "VideoScreen frames");
            // Daemon, so it does not keep the application running.
            grabber.setDaemon(true);
            grabber.start();
        }
    }

    /** shows the player's current frame and gives the recorder what the screen shows, until stopDevices */
    private void grabLoop() {
        while (grabbing) {
            long start = System.currentTimeMillis();
            // getPlayer is read each round to follow setPlayer; with no player, grabFrame gives
            // null.
            Image img = grabFrame(getPlayer());
            if (img != null) {
                setImage(img);
                Avicreators rec = recorder;
                if (rec != null) {
                    // The recorder gets the composed screen with objects and date, not the raw
                    // frame.
                    rec.setImageRecorded(recordedImage());
                }
            }
            try {
                // Sleeps what is left of the period, at least 10 ms: at 10 fps, a 30 ms round
                // sleeps 70 ms. The rate must be above zero.
                Thread.sleep(Math.max(10, 1000 / getNbreImPerSecond() - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** the player's current frame; JPEG frames (received RTP streams) are decoded with ImageIO */
    private Image grabFrame(Player p) {
        try {
            FrameGrabbingControl fgc = (FrameGrabbingControl) p.getControl("javax.media.control.FrameGrabbingControl");
            Buffer buf = fgc == null ? null : fgc.grabFrame();
            if (buf == null || buf.getData() == null || !(buf.getFormat() instanceof VideoFormat)) {
                return null;
            }
            String encoding = buf.getFormat().getEncoding();
            if (VideoFormat.JPEG.equalsIgnoreCase(encoding) || VideoFormat.MJPG.equalsIgnoreCase(encoding)) {
                return ImageIO.read(new ByteArrayInputStream((byte[]) buf.getData(), buf.getOffset(), buf.getLength()));
            }
            return new BufferToImage((VideoFormat) buf.getFormat()).createImage(buf);
        } catch (Exception e) {
            // Any failure just skips this round.
            return null;
        }
    }

    /** screenImage drawn on the event thread, which moves and edits the objects */
    private BufferedImage recordedImage() {
        final BufferedImage[] shown = new BufferedImage[1];
        try {
            // Blocks this thread until the event thread has drawn, so it must not be called from
            // the event thread. On failure, null is recorded.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    shown[0] = screenImage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown[0];
    }

    /** what the screen shows, without the editing marks, as recorded */
    private BufferedImage screenImage() {
        int w = getWidth();
        int h = screenHeight();
        // Before layout the size is 0, so the frame's own size is used.
        if (w <= 0 || h <= 0) {
            w = getImage().getWidth(null);
            h = getImage().getHeight(null);
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        drawScreen(g, w, h, false);
        g.dispose();
        return bi;
    }

    /** height of the picture: the control bar of the player screen is below it */
    private int screenHeight() {
        // The bar counts only when it is a visible child of this screen (the player screen).
        if (getPlComp().getParent() == this && getPlComp().isVisible()) {
            return getHeight() - getPlComp().getHeight();
        }
        return getHeight();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawScreen((Graphics2D) g, getWidth(), screenHeight(), true);
    }

    /**
     * Draws the filtered frame, the overlay objects, the date and, when editing, the objects' handles and the
     * rectangle being drawn
     */
    private void drawScreen(Graphics2D g, int w, int h, boolean editing) {
        Image img = getImage();
        if (img != null) {
            g.drawImage(img, 0, 0, w, h, null);
        }
        // Local copy, so a setIm during painting does not switch arrays mid-loop.
        ImagePanel[] items = im;
        for (int i = 0; i < items.length; i++) {
            ImagePanel ip = items[i];
            if (ip == null) {
                continue;
            }
            ip.paintItem(g, ip.getX(), ip.getY(), ip.getWidth(), ip.getHeight());
            if (editing) {
                g.setColor(i == getSelectedItem() ? Color.YELLOW : Color.LIGHT_GRAY);
                g.drawRect(ip.getX(), ip.getY(), ip.getWidth(), ip.getHeight());
                // Red delete handle with a white cross, blue resize handle.
                Rectangle d = poignee(ip, true);
                g.setColor(Color.RED);
                g.fill(d);
                g.setColor(Color.WHITE);
                g.drawLine(d.x + 2, d.y + 2, d.x + d.width - 3, d.y + d.height - 3);
                g.drawLine(d.x + 2, d.y + d.height - 3, d.x + d.width - 3, d.y + 2);
                g.setColor(Color.BLUE);
                g.fill(poignee(ip, false));
            }
        }
        Dimension start = getRectstart();
        Dimension end = getRectend();
        if (editing && start != null && end != null) {
            // Works in any drag direction: start (50,40) and end (20,10) give x 20, y 10, 30x30.
            int x = Math.min(start.width, end.width);
            int y = Math.min(start.height, end.height);
            int rw = Math.abs(end.width - start.width);
            int rh = Math.abs(end.height - start.height);
            if (selectedImage != null) {
                g.drawImage(selectedImage, x, y, rw, rh, null);
            }
            g.setColor(Color.YELLOW);
            g.drawRect(x, y, rw, rh);
        }
        if (isAfficherDate()) {
            String date = DateFormat.getDateTimeInstance().format(new Date());
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
            // A black copy 1 px lower right is the shadow under the white text. Drawn from h, so
            // it stays above the control bar.
            g.setColor(Color.BLACK);
            g.drawString(date, 7, h - 5);
            g.setColor(Color.WHITE);
            g.drawString(date, 6, h - 6);
        }
    }

    /** the delete handle (top right corner) or the resize handle (bottom right corner) of an object */
    private Rectangle poignee(ImagePanel ip, boolean delete) {
        // A third of the smaller side, kept within 6..12: 24x60 gives 8, 90x90 gives 12, 12x12
        // gives 6. It is s + 1 wide so it covers the outline, which drawRect draws at x + width.
        int s = Math.max(6, Math.min(12, Math.min(ip.getWidth(), ip.getHeight()) / 3));
        return new Rectangle(ip.getX() + ip.getWidth() - s, delete ? ip.getY() : ip.getY() + ip.getHeight() - s, s + 1, s + 1);
    }

    private ImagePanel item(int i) {
        // Out of range, such as -1 for no selection, gives null.
        return i >= 0 && i < im.length ? im[i] : null;
    }

    /**
     * Stops the grabbing and closes the player shown: my camera or a received stream (whose
     * VideoReceiver then ends the RTP session, so that the port can be received on again)
     */
    @Override
    public void stopDevices() {
        // Cleared first so the loop ends within one period.
        grabbing = false;
        super.stopDevices();
        if (getPlayer() != null) {
            getPlayer().close();
            // setPlayer(null) starts no thread.
            setPlayer(null);
        }
    }

    /**
     * Finishes the AVI file
     */
    @Override
    public void stopRecord() {
        if (recorder != null) {
            // Waits up to 5 s for the file; cleared so the grab loop stops feeding it.
            recorder.setFileDone(true);
            recorder = null;
        }
        super.stopRecord();
    }

    public int getNbreContraste() {
        return nbreContraste;
    }

    public void setNbreContraste(int nbreContraste) {
        this.nbreContraste = nbreContraste;
    }

    public int getNbreLum() {
        return nbreLum;
    }

    public void setNbreLum(int nbreLum) {
        this.nbreLum = nbreLum;
    }

    public boolean isNegatif() {
        return negatif;
    }

    public void setIsNegatif(boolean negatif) {
        this.negatif = negatif;
    }

    public boolean isGray() {
        return gray;
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    /**
     * Clears the filters, the selection and the rectangle being drawn
     */
    public void reset() {
        nbreContraste = 0;
        nbreLum = 0;
        negatif = false;
        gray = false;
        selectedImage = null;
        setSelectedItem(-1);
        setRectstart(null);
        setRectend(null);
    }

    public ImagePanel[] getIm() {
        return im;
    }

    public void setIm(ImagePanel[] im) {
        this.im = im;
        repaint();
    }

    /**
     * Moves the objects to the start of the table, in their order, the free places after them
     */
    public void reorganiseImagePans() {
        // Keeps the order: [a, null, b] becomes [a, b, null]. Items after a gap get new numbers.
        int n = 0;
        for (int i = 0; i < im.length; i++) {
            ImagePanel ip = im[i];
            im[i] = null;
            if (ip != null) {
                im[n++] = ip;
            }
        }
    }

    /**
     * @return true if the point is on the delete handle of object i
     */
    public boolean isInSelectedItemDelete(int i, Point p) {
        ImagePanel ip = item(i);
        return ip != null && poignee(ip, true).contains(p);
    }

    /**
     * @return true if the point is on the resize handle of object i
     */
    public boolean isResizedSelected(int i, Point p) {
        ImagePanel ip = item(i);
        return ip != null && poignee(ip, false).contains(p);
    }

    /**
     * @param ip the object to put at place i, null to delete it
     */
    public void setItemAt(int i, ImagePanel ip) {
        // An index out of range is ignored.
        if (i >= 0 && i < im.length) {
            im[i] = ip;
            repaint();
        }
    }

    /**
     * Moves the bottom right corner of object i to the point
     */
    public void resizeItem(int i, Point p) {
        ImagePanel ip = item(i);
        if (ip != null) {
            // Kept at least 10x10.
            ip.setSize(Math.max(10, p.x - ip.getX()), Math.max(10, p.y - ip.getY()));
            repaint();
        }
    }

    /**
     * Centres object i on the point
     */
    public void setItemPos(Point p, int i) {
        ImagePanel ip = item(i);
        if (ip != null) {
            ip.setLocation(p.x - ip.getWidth() / 2, p.y - ip.getHeight() / 2);
            repaint();
        }
    }

    /**
     * @param selectedImage the image of the object being drawn
     */
    public void setSelectedIamge(Image selectedImage) {
        // No repaint here; the image shows at the next paint.
        this.selectedImage = selectedImage;
    }
}
