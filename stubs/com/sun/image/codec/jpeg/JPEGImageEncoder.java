/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, a JDK 6 type removed from later JDKs.
 * Only what FrameCapture calls, writing real JPEG files through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes each image to the stream as JPEG through the first javax.imageio JPEG writer, at the set
 * param's quality (default 0.75); getDefaultJPEGEncodeParam ignores its image.
 */
public class JPEGImageEncoder {

    private final OutputStream out;
    private JPEGEncodeParam param = new JPEGEncodeParam();

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public void setJPEGEncodeParam(JPEGEncodeParam param) {
        this.param = param;
    }

    public void encode(BufferedImage image) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        wp.setCompressionQuality(param.getQuality());
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), wp);
        } finally {
            writer.dispose();
        }
    }
}
