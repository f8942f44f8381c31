/*
 * Stand-in for com.sun.media.codec.video.jpeg.NativeEncoder, the RGB -> JPEG codec of JMF's Windows
 * performance pack, which the all-Java JMF lacks (so JPEG/RTP video cannot be sent without it).
 * Encodes through javax.imageio at quality 0.75, the Q factor 75 that JMF's JPEG/RTP packetizer expects.
 * Registered by the stand-in camera com.sun.media.protocol.vfw.DataSource.
 */
package com.sun.media.codec.video.jpeg;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.JPEGFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

import com.sun.media.BasicCodec;

/**
 * Encodes RGB frames to JPEG at a fixed quality of 0.75 and advertises JPEGFormat Q 75 with
 * DEC_420. The javax.imageio writer is created in open, so open must come before process. Each
 * frame is converted with BufferToImage, then drawn onto a reused 3-byte BGR image that is
 * reallocated only when the size changes. It is then written into a new byte array and marked as a
 * key frame. Frames that cannot be converted or written are discarded with
 * BUFFER_PROCESSED_FAILED.
 */
public class NativeEncoder extends BasicCodec {

    private static final int QUALITY = 75;
    private BufferToImage converter;
    private BufferedImage frame;
    private ImageWriter writer;
    private ImageWriteParam param;

    public NativeEncoder() {
        inputFormats = new Format[]{new RGBFormat()};
        outputFormats = new Format[]{new JPEGFormat()};
    }

    public String getName() {
        return "JPEG Encoder";
    }

    public Format[] getSupportedOutputFormats(Format in) {
        if (in == null) {
            return outputFormats;
        }
        if (!(in instanceof RGBFormat)) {
            return new Format[0];
        }
        VideoFormat vf = (VideoFormat) in;
        return new Format[]{new JPEGFormat(vf.getSize(), Format.NOT_SPECIFIED, Format.byteArray, vf.getFrameRate(),
                QUALITY, JPEGFormat.DEC_420)};
    }

    public Format setInputFormat(Format in) {
        if (!(in instanceof RGBFormat)) {
            return null;
        }
        converter = new BufferToImage((VideoFormat) in);
        return super.setInputFormat(in);
    }

    public void open() {
        writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(QUALITY / 100f);
        opened = true;
    }

    public void close() {
        if (writer != null) {
            writer.dispose();
        }
        writer = null;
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
        Image img = converter.createImage(in);
        if (img == null) {
            out.setDiscard(true);
            return BUFFER_PROCESSED_FAILED;
        }
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            frame = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        }
        Graphics2D g = frame.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(w * h / 4);
        try {
            ImageOutputStream ios = new MemoryCacheImageOutputStream(bytes);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(frame, null, null), param);
            ios.close();
        } catch (IOException e) {
            out.setDiscard(true);
            return BUFFER_PROCESSED_FAILED;
        }
        byte[] jpeg = bytes.toByteArray();
        out.setData(jpeg);
        out.setOffset(0);
        out.setLength(jpeg.length);
        out.setFormat(outputFormat);
        out.setTimeStamp(in.getTimeStamp());
        out.setDuration(in.getDuration());
        out.setSequenceNumber(in.getSequenceNumber());
        out.setFlags(in.getFlags() | Buffer.FLAG_KEY_FRAME);
        return BUFFER_PROCESSED_OK;
    }
}
