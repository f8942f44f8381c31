/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, a JDK 6 type removed from later JDKs.
 * Only what FrameCapture calls: the compression quality given to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    private float quality = 0.75f;

    /**
     * @param quality 0 (smallest file) to 1 (best picture)
     * @param forceBaseline ignored: javax.imageio always writes baseline JPEG
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }

    float getQuality() {
        return quality;
    }
}
