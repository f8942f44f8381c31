package framecapture;

import java.awt.image.BufferedImage;

/**
 * The images to record, as an ImageDataSource pulls them: the last image given, whether recording is on,
 * the number of images per second and whether the recording is finished
 */
public class Avicreators1 {

    private BufferedImage imageRecorded = null;
    private boolean record = true;
    private boolean fileDone = false;
    private int nbreImagesParSeconde = 12;

    public Avicreators1() {
    }

    public synchronized BufferedImage getImageRecorded() {
        return imageRecorded;
    }

    /**
     * @param imageRecorded the next image to record
     */
    public synchronized void setImageRecorded(BufferedImage imageRecorded) {
        this.imageRecorded = imageRecorded;
        notifyAll();
    }

    public synchronized boolean isRecord() {
        return record;
    }

    /**
     * @param record true to write images, false to pause
     */
    public synchronized void setRecord(boolean record) {
        this.record = record;
        notifyAll();
    }

    public synchronized boolean isFileDone() {
        return fileDone;
    }

    /**
     * @param fileDone true when no more images are to be recorded
     */
    public synchronized void setFileDone(boolean fileDone) {
        this.fileDone = fileDone;
        notifyAll();
    }

    public synchronized int getNbreImagesParSeconde() {
        return nbreImagesParSeconde;
    }

    public synchronized void setNbreImagesParSeconde(int nbreImagesParSeconde) {
        this.nbreImagesParSeconde = Math.max(1, nbreImagesParSeconde);
        notifyAll();
    }
}
