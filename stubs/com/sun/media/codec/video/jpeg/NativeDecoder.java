/*
 * Stand-in for com.sun.media.codec.video.jpeg.NativeDecoder, the JPEG -> RGB codec of JMF's Windows
 * performance pack. Without it the all-Java JMF can show JPEG only in its heavyweight renderer, and grabbed
 * JPEG frames cannot be turned into images. Decodes through javax.imageio into 32 bit RGB.
 * Registered by the stand-in camera com.sun.media.protocol.vfw.DataSource.
 */
package com.sun.media.codec.video.jpeg;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

import com.sun.media.BasicCodec;

/**
 * Decodes each JPEG frame through javax.imageio into 32 bit int RGB pixels, one int per pixel,
 * with every output marked as a key frame. The output format is rebuilt whenever the decoded size
 * differs from the negotiated one. Frames that cannot be read are discarded with
 * BUFFER_PROCESSED_FAILED, and empty or discarded input becomes a discard.
 */
public class NativeDecoder extends BasicCodec {

    public NativeDecoder() {
        inputFormats = new Format[]{new VideoFormat(VideoFormat.JPEG)};
        outputFormats = new Format[]{new RGBFormat()};
    }

    public String getName() {
        return "JPEG Decoder";
    }

    public Format[] getSupportedOutputFormats(Format in) {
        if (in == null) {
            return outputFormats;
        }
        if (!(in instanceof VideoFormat) || !VideoFormat.JPEG.equalsIgnoreCase(((VideoFormat) in).getEncoding())) {
            return new Format[0];
        }
        VideoFormat vf = (VideoFormat) in;
        return new Format[]{rgb(vf.getSize(), vf.getFrameRate())};
    }

    private static RGBFormat rgb(Dimension size, float frameRate) {
        int w = size == null ? Format.NOT_SPECIFIED : size.width;
        int h = size == null ? Format.NOT_SPECIFIED : size.height;
        return new RGBFormat(size, size == null ? Format.NOT_SPECIFIED : w * h, Format.intArray, frameRate, 32,
                0xFF0000, 0xFF00, 0xFF, 1, w, Format.FALSE, Format.NOT_SPECIFIED);
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public int process(Buffer in, Buffer out) {
        if (isEOM(in)) {
            propagateEOM(out);
            return BUFFER_PROCESSED_OK;
        }
        if (in.isDiscard() || in.getLength() <= 0) {
            out.setDiscard(true);
            return BUFFER_PROCESSED_OK;
        }
        BufferedImage img;
        try {
            img = ImageIO.read(new MemoryCacheImageInputStream(
                    new ByteArrayInputStream((byte[]) in.getData(), in.getOffset(), in.getLength())));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            out.setDiscard(true);
            return BUFFER_PROCESSED_FAILED;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = validateIntArraySize(out, w * h);
        img.getRGB(0, 0, w, h, pixels, 0, w);
        RGBFormat f = (RGBFormat) outputFormat;
        if (f == null || f.getSize() == null || f.getSize().width != w || f.getSize().height != h) {
            f = rgb(new Dimension(w, h), ((VideoFormat) in.getFormat()).getFrameRate());
        }
        out.setFormat(f);
        out.setOffset(0);
        out.setLength(w * h);
        out.setTimeStamp(in.getTimeStamp());
        out.setDuration(in.getDuration());
        out.setSequenceNumber(in.getSequenceNumber());
        out.setFlags(in.getFlags() | Buffer.FLAG_KEY_FRAME);
        return BUFFER_PROCESSED_OK;
    }
}
