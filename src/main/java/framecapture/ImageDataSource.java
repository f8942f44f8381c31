package framecapture;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.JPEGFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * A live video source made of images (JpegImagesToMovie lineage): one JPEG frame every 1/n second, taken from
 * the image an Avicreators1 holds (or else from the given images in turn), while that one records
 */
public class ImageDataSource extends PullBufferDataSource {

    private final ImageStream[] streams;

    /**
     * @param width width of the frames
     * @param height height of the frames
     * @param frameRate frames per second
     * @param images images shown in turn while the source has no image
     * @param source holds the current image, the recording state and the pace
     */
    public ImageDataSource(int width, int height, float frameRate, BufferedImage[] images, Avicreators1 source) {
        streams = new ImageStream[]{new ImageStream(width, height, frameRate, images, source)};
    }

    /**
     * Labels the frames with another encoding of JPEG frames: AVI files take them as "MJPG" (JMF's AVI
     * multiplexer refuses "jpeg")
     */
    void setEncoding(String encoding) {
        ImageStream stream = streams[0];
        // Keeps the size and frame rate; the JPEG quality and decimation of the first format are
        // dropped.
        stream.format = new VideoFormat(encoding, stream.format.getSize(), Format.NOT_SPECIFIED, Format.byteArray,
                stream.format.getFrameRate());
    }

    /**
     * Frames are made on demand in read, so there is nothing to connect or start.
     */
    public void connect() throws IOException {
    }

    public void disconnect() {
    }

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    public PullBufferStream[] getStreams() {
        return streams;
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }

    /**
     * The only stream: read() waits for the next frame time, and while recording is paused
     */
    class ImageStream implements PullBufferStream {

        private final int width;
        private final int height;
        private final BufferedImage[] images;
        private final Avicreators1 source;
        private VideoFormat format;
        /**
         * Time in ms when the next frame is due. 0 means no pace yet (first frame, or just after a
         * pause).
         */
        private long next = 0;
        /**
         * Frame counter, also the base of the timestamps.
         */
        private long sequence = 0;
        private boolean ended = false;

        ImageStream(int width, int height, float frameRate, BufferedImage[] images, Avicreators1 source) {
            this.width = width;
            this.height = height;
            this.images = images;
            this.source = source;
            format = new JPEGFormat(new Dimension(width, height), Format.NOT_SPECIFIED, Format.byteArray, frameRate, 75,
                    JPEGFormat.DEC_420);
        }

        /**
         * read waits for the frame time, so it blocks until the end buffer has been given.
         */
        public boolean willReadBlock() {
            return !ended;
        }

        public void read(Buffer buf) throws IOException {
            BufferedImage image = null;
            boolean fin = false;
            // The waits have timeouts, so a change of isFileDone or isRecord is seen within 200 ms
            // or one frame period even without a notify.
            synchronized (source) {
                try {
                    while (!source.isFileDone()) {
                        long wait = next - System.currentTimeMillis();
                        // While paused, next is reset so the pace restarts at resume instead of
                        // catching up on the paused time.
                        if (!source.isRecord()) {
                            source.wait(200);
                            next = 0;
                        } else if (wait > 0) {
                            source.wait(wait);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the stream like a finished file.
                    fin = true;
                }
                fin = fin || source.isFileDone();
                if (!fin) {
                    long now = System.currentTimeMillis();
                    // Keeps a fixed step from the last due time, but restarts from now when more
                    // than 1 s late. At 10 fps (100 ms): due 1000, read at 1030, next 1100; read
                    // at 2500, next 2600.
                    next = (next == 0 || now - next > 1000 ? now : next) + 1000 / source.getNbreImagesParSeconde();
                    image = source.getImageRecorded();
                }
            }
            // An empty EOM buffer; endOfStream is true from now on.
            if (fin) {
                ended = true;
                buf.setEOM(true);
                buf.setOffset(0);
                buf.setLength(0);
                return;
            }
            // The given images are shown in turn by frame number; with none, null encodes a black
            // frame.
            if (image == null && images.length > 0) {
                image = images[(int) (sequence % images.length)];
            }
            // Encoded outside the lock so the holder of source is not blocked meanwhile.
            byte[] jpeg = encode(image);
            buf.setData(jpeg);
            buf.setOffset(0);
            buf.setLength(jpeg.length);
            buf.setFormat(format);
            buf.setSequenceNumber(sequence);
            // Taken from the frame number and the nominal rate, not the clock, so paused time
            // leaves no gap. At 25 fps, frame 50 is stamped 2 s (2,000,000,000 ns).
            buf.setTimeStamp((long) (sequence * Time.ONE_SECOND / format.getFrameRate()));
            // Each JPEG stands alone, so every frame is a key frame.
            buf.setFlags(buf.getFlags() | Buffer.FLAG_KEY_FRAME);
            sequence++;
        }

        /** the image scaled to the frame size (black when there is none), as JPEG of quality 0.75 */
        private byte[] encode(BufferedImage image) throws IOException {
            // An opaque RGB frame for the JPEG writer, left black when there is no image.
            BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            if (image != null) {
                Graphics2D g = frame.createGraphics();
                g.drawImage(image, 0, 0, width, height, null);
                g.dispose();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode must be set before setCompressionQuality, else ImageWriteParam throws.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.75f);
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(frame, null, null), param);
            writer.dispose();
            // Closing the stream flushes it into out before toByteArray.
            ios.close();
            return out.toByteArray();
        }

        public Format getFormat() {
            return format;
        }

        public boolean endOfStream() {
            return ended;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
