package framecapture;

import java.awt.image.BufferedImage;

/**
 * Image comparer for the motion detection: counts the pixels that changed between two frames
 */
public class cmptintimge {

    /** smallest difference (sum over red, green and blue) that counts as a change rather than noise */
    private static final int TOLERANCE = 48;

    /**
     * @param precedente the previous frame
     * @param courante the current frame
     * @return the number of pixels that differ, 0 when a frame is missing or the sizes differ
     */
    public int compIm(BufferedImage precedente, BufferedImage courante) {
        if (precedente == null || courante == null || precedente.getWidth() != courante.getWidth()
                || precedente.getHeight() != courante.getHeight()) {
            return 0;
        }
        int w = courante.getWidth();
        int h = courante.getHeight();
        int[] a = precedente.getRGB(0, 0, w, h, null, 0, w);
        int[] b = courante.getRGB(0, 0, w, h, null, 0, w);
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            int diff = Math.abs(((a[i] >> 16) & 0xff) - ((b[i] >> 16) & 0xff))
                    + Math.abs(((a[i] >> 8) & 0xff) - ((b[i] >> 8) & 0xff))
                    + Math.abs((a[i] & 0xff) - (b[i] & 0xff));
            if (diff > TOLERANCE) {
                n++;
            }
        }
        return n;
    }
}
