/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, a JDK 6 class removed from later JDKs.
 * Only what FrameCapture calls, writing real JPEG files through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
