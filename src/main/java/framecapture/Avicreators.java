/*
 * Builds a capture pipeline in which an ImageDataSource with MJPG-labelled frames feeds a JMF
 * Processor that outputs AVI, whose data output a DataSink writes to the given locator. The
 * constructor drives the processor through configure and realize, blocking in waitForState until
 * controllerUpdate wakes it on waitSync. Any failure closes what was created and marks the
 * recording finished. setFileDone(true) then blocks on waitFileSync until dataSinkUpdate reports
 * end of stream or a sink error, or 5 s pass, and closes the sink and the processor.
 */
package framecapture;

import java.awt.image.BufferedImage;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.FileTypeDescriptor;

import tools.GlobalFunctions;

/**
 * Records the images it is fed into an AVI file (JpegImagesToMovie lineage): an ImageDataSource pulls them,
 * a Processor multiplexes them as AVI and a DataSink writes the file. setFileDone(true) finishes the file.
 */
public class Avicreators extends Avicreators1 implements ControllerListener, DataSinkListener {

    /** notified when the file is written (or the writing failed) */
    public Object waitFileSync = new Object();
    /**
     * Guards the state waits; stateTransitionOK turns false on a ResourceUnavailableEvent and is
     * never reset.
     */
    private final Object waitSync = new Object();
    private boolean stateTransitionOK = true;
    /**
     * Set only by dataSinkUpdate, read under waitFileSync.
     */
    private boolean fileWritten = false;
    private Processor processor = null;
    private DataSink dsink = null;

    /**
     * Starts recording into outMl
     *
     * @param width width of the video
     * @param height height of the video
     * @param nbreImagesParSeconde images per second
     * @param outMl the AVI file
     */
    public Avicreators(int width, int height, int nbreImagesParSeconde, MediaLocator outMl) {
        // Set before the source exists because the stream reads its pace from this object; values
        // below 1 become 1.
        setNbreImagesParSeconde(nbreImagesParSeconde);
        try {
            // Empty image array: frames taken while no image is recorded are encoded black.
            ImageDataSource ids = new ImageDataSource(width, height, nbreImagesParSeconde, new BufferedImage[0], this);
            ids.setEncoding("MJPG");
            processor = Manager.createProcessor(ids);
            processor.addControllerListener(this);
            processor.configure();
            if (!waitForState(Processor.Configured)) {
                throw new Exception("Failed to configure the processor");
            }
            // The output content type must be chosen while the processor is Configured, before
            // realize().
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.MSVIDEO));
            processor.realize();
            if (!waitForState(Processor.Realized)) {
                throw new Exception("Failed to realize the processor");
            }
            // The processor's data output only exists once it is realized.
            dsink = Manager.createDataSink(processor.getDataOutput(), outMl);
            dsink.addDataSinkListener(this);
            dsink.open();
            dsink.start();
            processor.start();
            GlobalFunctions.p("recording to " + outMl);
        } catch (Exception e) {
            e.printStackTrace();
            if (processor != null) {
                processor.close();
            }
            if (dsink != null) {
                dsink.close();
            }
            processor = null;
            dsink = null;
            // Here dsink is null, so this only raises the flag; the stream's next read then
            // returns end of media.
            setFileDone(true);
        }
    }

    public Processor getProcessor() {
        return processor;
    }

    public DataSink getDsink() {
        return dsink;
    }

    /**
     * @param fileDone true ends the video: waits (5 s at most) until the file is written, then closes
     */
    @Override
    public void setFileDone(boolean fileDone) {
        super.setFileDone(fileDone);
        // False only stores the flag; a null sink means construction failed and there is nothing
        // to close.
        if (!fileDone || dsink == null) {
            return;
        }
        synchronized (waitFileSync) {
            // A 5000 ms deadline polled in 200 ms waits gives at most about 25 waits; a notify
            // from dataSinkUpdate ends the loop early.
            long end = System.currentTimeMillis() + 5000;
            try {
                while (!fileWritten && System.currentTimeMillis() < end) {
                    waitFileSync.wait(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // Runs even when the deadline passed without end of stream.
            dsink.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        processor.close();
    }

    /** blocks until the processor reaches the state, false if it failed */
    private boolean waitForState(int state) {
        synchronized (waitSync) {
            try {
                // Processor states are ordered ints, so Configured is reached before Realized; the
                // wait has no timeout and depends on controllerUpdate notifying.
                while (processor.getState() < state && stateTransitionOK) {
                    waitSync.wait();
                }
            } catch (Exception e) {
            }
        }
        return stateTransitionOK;
    }

    public void controllerUpdate(ControllerEvent evt) {
        if (evt instanceof ConfigureCompleteEvent || evt instanceof RealizeCompleteEvent) {
            synchronized (waitSync) {
                waitSync.notifyAll();
            }
        } else if (evt instanceof ResourceUnavailableEvent) {
            synchronized (waitSync) {
                stateTransitionOK = false;
                waitSync.notifyAll();
            }
        } else if (evt instanceof EndOfMediaEvent) {
            // After setFileDone(true) the stream sends end of media, so the processor stops and
            // closes itself, letting the sink emit its end of stream.
            evt.getSourceController().stop();
            evt.getSourceController().close();
        }
    }

    public void dataSinkUpdate(DataSinkEvent evt) {
        // An error also counts as written so setFileDone does not wait the full 5 s.
        if (evt instanceof EndOfStreamEvent || evt instanceof DataSinkErrorEvent) {
            if (evt instanceof DataSinkErrorEvent) {
                GlobalFunctions.p("error while writing the video: " + evt);
            }
            synchronized (waitFileSync) {
                fileWritten = true;
                waitFileSync.notifyAll();
            }
        }
    }
}
