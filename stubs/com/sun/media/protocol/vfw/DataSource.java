/*
 * Stand-in for com.sun.media.protocol.vfw.DataSource, the Video for Windows capture device of JMF's Windows
 * performance pack (locators "vfw://" and "vfw://0"), which does not exist outside Windows.
 * A stand-in camera: 320x240 RGB frames at 15 frames per second, in real time, showing a moving pattern and
 * the clock time. Its static initialiser registers the performance pack's JPEG codecs (stand-ins too).
 */
package com.sun.media.protocol.vfw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PlugInManager;
import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.JPEGFormat;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource implements CaptureDevice {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final float FPS = 15f;
    /** what the camera delivers: 24 bit BGR bytes, top-down, as a Windows capture driver gives them */
    private static final RGBFormat FORMAT = new RGBFormat(new Dimension(WIDTH, HEIGHT), WIDTH * HEIGHT * 3, Format.byteArray,
            FPS, 24, 3, 2, 1, 3, WIDTH * 3, Format.FALSE, Format.NOT_SPECIFIED);

    static {
        PlugInManager.addPlugIn("com.sun.media.codec.video.jpeg.NativeEncoder",
                new Format[]{new RGBFormat()}, new Format[]{new JPEGFormat()}, PlugInManager.CODEC);
        PlugInManager.addPlugIn("com.sun.media.codec.video.jpeg.NativeDecoder",
                new Format[]{new JPEGFormat()}, new Format[]{new RGBFormat()}, PlugInManager.CODEC);
    }

    private final CameraStream stream = new CameraStream();
    private boolean connected = false;

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    public void connect() throws IOException {
        // Only sets a flag in this stub, so connecting never fails; the Video for Windows source
        // opens the capture driver here and throws IOException when it cannot.
        connected = true;
    }

    public void disconnect() {
        stop();
        connected = false;
    }

    public void start() {
        if (!connected) {
            throw new Error("DataSource must be connected before it is started");
        }
        stream.setRunning(true);
    }

    public void stop() {
        stream.setRunning(false);
    }

    public PushBufferStream[] getStreams() {
        return new PushBufferStream[]{stream};
    }

    public CaptureDeviceInfo getCaptureDeviceInfo() {
        MediaLocator ml = getLocator() != null ? getLocator() : new MediaLocator("vfw://0");
        // Reports one fixed 320x240 24-bit format, whereas the Video for Windows source lists the
        // formats its driver offers.
        return new CaptureDeviceInfo("vfw:FrameCapture stand-in camera:0", ml, new Format[]{FORMAT});
    }

    public FormatControl[] getFormatControls() {
        // Returns no format controls in this stub, so callers cannot choose a size or format; the
        // Video for Windows source returns a FormatControl for that.
        return new FormatControl[0];
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    /**
     * The camera's only stream: a thread draws a frame every 1/15 s and pushes it to the consumer
     */
    class CameraStream implements PushBufferStream, Runnable {

        private final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
        private final SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        private BufferTransferHandler handler;
        private Thread thread;
        private boolean running = false;
        /** capture time stamps are system time (clones of this source lose frames otherwise) */
        private final SystemTimeBase clockBase = new SystemTimeBase();
        private long frameNumber = 0;
        private long sequence = 0;

        synchronized void setRunning(boolean run) {
            if (run && !running) {
                running = true;
                thread = new Thread(this, "vfw stand-in camera");
                thread.setDaemon(true);
                thread.start();
            } else if (!run && running) {
                running = false;
                notifyAll();
            }
        }

        public void run() {
            long next = System.currentTimeMillis();
            while (true) {
                synchronized (this) {
                    if (!running || Thread.currentThread() != thread) {
                        return;
                    }
                    drawFrame();
                }
                BufferTransferHandler h = handler;
                if (h != null) {
                    h.transferData(this);
                }
                next += (long) (1000 / FPS);
                long wait = next - System.currentTimeMillis();
                if (wait < -1000) {
                    next = System.currentTimeMillis();
                }
                synchronized (this) {
                    if (wait > 0 && running) {
                        try {
                            wait(wait);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }

        /** a diagonal colour wave scrolling right, a ball going round and the time of day */
        private void drawFrame() {
            frameNumber++;
            Graphics2D g = image.createGraphics();
            int shift = (int) (frameNumber * 4 % 80);
            for (int x = -80; x < WIDTH + 80; x += 20) {
                float hue = ((x + shift + 80) % 160) / 160f;
                g.setColor(Color.getHSBColor(hue, 0.6f, 0.9f));
                g.fillRect(x + shift, 0, 20, HEIGHT);
            }
            double angle = frameNumber * 2 * Math.PI / (FPS * 4);
            int bx = WIDTH / 2 + (int) (90 * Math.cos(angle));
            int by = HEIGHT / 2 + (int) (70 * Math.sin(angle));
            g.setColor(Color.WHITE);
            g.fillOval(bx - 20, by - 20, 40, 40);
            g.setColor(Color.BLACK);
            g.drawOval(bx - 20, by - 20, 40, 40);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.fillRect(0, HEIGHT - 44, WIDTH, 44);
            g.setColor(Color.WHITE);
            g.drawString(clock.format(new Date()), 10, HEIGHT - 12);
            g.dispose();
        }

        public synchronized void read(Buffer buffer) throws IOException {
            byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
            Object data = buffer.getData();
            byte[] out = data instanceof byte[] && ((byte[]) data).length >= pixels.length
                    ? (byte[]) data : new byte[pixels.length];
            System.arraycopy(pixels, 0, out, 0, pixels.length);
            buffer.setData(out);
            buffer.setOffset(0);
            buffer.setLength(pixels.length);
            buffer.setFormat(FORMAT);
            buffer.setTimeStamp(clockBase.getNanoseconds());
            buffer.setSequenceNumber(sequence++);
            buffer.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_LIVE_DATA | Buffer.FLAG_SYSTEM_TIME);
            buffer.setHeader(null);
        }

        public Format getFormat() {
            return FORMAT;
        }

        public void setTransferHandler(BufferTransferHandler transferHandler) {
            handler = transferHandler;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        public boolean endOfStream() {
            return false;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
