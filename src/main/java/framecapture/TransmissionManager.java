/*
 * Manages one audio and one video transmitter for the whole JVM through static state. Each
 * transmitter is a VideoTransmit built from a local capture source, the configured address and
 * port, and session addresses from GlobalFunctions. startAudio and startVideo build a transmitter
 * only when none is transmitting, then call its run method. stopAudio and stopVideo stop the
 * transmitters, and the peer methods forward destinations to whichever transmitters exist. Every
 * static method is synchronized on the class, so a slow start blocks status checks and peer
 * changes until it returns.
 */
package framecapture;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.protocol.DataSource;

import tools.GlobalFunctions;

public class TransmissionManager {

    static Object classLock = TransmissionManager.class;
    /**
     * Each start method sets its flag true first, and nothing in this class clears it, so the
     * checks on these flags always pass.
     */
    static boolean transmitAudio = true;
    static boolean transmitVideo = true;
    /**
     * Created when the class loads and shared by both start methods. startAudio stops and
     * disconnects its audio before taking a fresh clone, and startVideo starts its video before
     * taking one.
     */
    static DeviceConnections con = new DeviceConnections();//conection to local devices( audio and webcam)
    private static DataSource trasmitaudioDataSource;
    private static VideoTransmit audioTransmister = null;//audio transmitter

    /**
     * Holds -1 until the first start call reads the port from the configuration.
     */
    private static int myAudioPort = -1;

    private static int myVideoPort = -1;
    private static DataSource trasmitVideoDataSource;
    private static VideoTransmit videoTransmitter = null;//video transmitter

    public static synchronized void startAudio() {
        // The port is reread on every call, even while transmitting. At the end, run is always
        // called on whichever transmitter exists.
        myAudioPort = Main.getConf().getAudioport();
        transmitAudio = true;
        if (!isAudioStarted()) {
            try {//init audio
                try {

                    if (transmitAudio) {
                        con.stopAudio();
                        con.disconnectAudio();
                        // Takes a clone only after the device connection has released its own
                        // audio. The 4-second wait that follows keeps the class lock held.
                        trasmitaudioDataSource = DeviceConnections.getAudioCloneInit();//init micro
                        if (trasmitaudioDataSource != null) {
                            trasmitaudioDataSource.connect();
                        }
                        Thread.currentThread().sleep(4000);
                    }
                    if (transmitAudio) {

                        if (trasmitaudioDataSource == null) {
                            GlobalFunctions.p("trasmitaudioDataSource==null");
                            // The loop runs only while audioTransmister is null, so a stopped
                            // transmitter left from an earlier call is kept and run again.
                            // Otherwise it tries up to 10 times to build one from the configured
                            // audio locator and stops at the first that constructs without
                            // throwing.
                            for (int i=0;i<10&&(audioTransmister==null);i++){
                            try{audioTransmister = new VideoTransmit(Manager.createDataSource(Main.getConf().getAudioMediaLocator()), Main.getConf().getMyIpAdress(), "" + myAudioPort, true,                                        
                                        GlobalFunctions.getLocalAudioSessionAddress(),
                                        GlobalFunctions.getDestinationAudioSessionAddress());
                            }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        } else {
                            GlobalFunctions.p("trasmitaudioDataSource!=null");
                            // Passes true where startVideo passes false for the same parameter.
                            audioTransmister = new VideoTransmit(trasmitaudioDataSource, Main.getConf().getMyIpAdress(), "" + myAudioPort, true,                                    
                                    GlobalFunctions.getLocalAudioSessionAddress(),
                                    GlobalFunctions.getDestinationAudioSessionAddress());
                                GlobalFunctions.p("audioTransmister="+audioTransmister);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.getLogger(VideoTransmit.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(VideoTransmit.class.getName()).log(Level.SEVERE, null, ex);
            }//end init audio transmission
        }//end if !isAudioStarted()

        //start   audio transmission
        try {
            if (audioTransmister != null) {
                // run is a direct method call, so it executes on the caller's thread while the
                // class lock is held.
                audioTransmister.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void startVideo() {
        myVideoPort = Main.getConf().getVideoport();
        transmitVideo = true;
        if (!isVideoStarted()) {//Start Video tranmission
            try {
                try {//Video init                    
                    if (transmitVideo) {
                        // The device's video is started before its clone is taken.
                        con.startVideo();
                        trasmitVideoDataSource = con.getVideoClone();
                    }
                    if (transmitVideo) {
                        if (trasmitVideoDataSource == null) {
                            videoTransmitter =null;
                            DataSource ds=null;
                            // retry until the capture device becomes available
                            while (ds==null){
                            try{
                            ds= javax.media.Manager.createDataSource(new MediaLocator("vfw://"));
                                }
                            catch (Exception e)
                            {
                            Thread.currentThread().sleep(1000);
                            }
                            }
                            videoTransmitter = new VideoTransmit(ds, Main.getConf().getMyIpAdress(), "" + myVideoPort, false,                                    
                                    GlobalFunctions.getLocalVideoSessionAddress(),
                                    GlobalFunctions.getDestinationVideoSessionAddress());
                        } else  {
                            videoTransmitter = new VideoTransmit(trasmitVideoDataSource, Main.getConf().getMyIpAdress(), "" + myVideoPort, false,                                       
                                    GlobalFunctions.getLocalVideoSessionAddress(),
                                    GlobalFunctions.getDestinationVideoSessionAddress());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.getLogger(VideoTransmit.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(VideoTransmit.class.getName()).log(Level.SEVERE, null, ex);
            }
        }//end if !isvideoStarted()
        //Starting Video transmission
        try {
            if (videoTransmitter != null) {
                videoTransmitter.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized boolean isAudioStarted() {
        // Null-safe: returns false when no transmitter exists, otherwise whatever the transmitter
        // reports.
        return (!(audioTransmister == null) && audioTransmister.isTransmiting());
    }

    public static synchronized boolean isVideoStarted() {
        return (!(videoTransmitter == null) && videoTransmitter.isTransmiting());
    }

    public synchronized static void stopAudio() {
        try {
            // If no transmitter exists yet, the NullPointerException is caught and printed, so
            // stopping before starting has no other effect.
            audioTransmister.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void stopVideo() {
        try {
            videoTransmitter.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These instance methods lock the instance, and the static calls inside also take the class
     * lock. Audio is always handled before video.
     */
    public synchronized void startAll() {
        startAudio();
        startVideo();
    }

    public synchronized void stopAll() {
        stopAudio();
        stopVideo();
    }

    /**
     * @param ip String
     */
    synchronized public static void addPeer(String ip) {
        // Each transmitter gets the peer only if it exists at call time. Nothing here keeps the
        // address for a transmitter created later.
        if (videoTransmitter != null) {
            videoTransmitter.addPeer(ip);
        }
        if (audioTransmister != null) {
            audioTransmister.addPeer(ip);
        }
    }
    /**
     * @param ip String
     * @param port Integer
     */
    synchronized public static void addVideoPeer(String ip, Integer port) {
        if (videoTransmitter != null) {
            // The port is passed as its decimal string. When a transmitter exists, a null port
            // throws NullPointerException before reaching it.
            videoTransmitter.addPeer(ip, port.toString());
        }
    }
    /**
     * @param ip String
     * @param port Integer
     */
    synchronized public static void addAudioPeer(String ip, Integer port) {
        if (audioTransmister != null) {
            audioTransmister.addPeer(ip, port.toString());
        }
    }
    /**
     * @param ip String
     * @param port Integer
     */
    synchronized public static void removeVideoPeer(String ip, Integer port) {
        if (videoTransmitter != null) {
            videoTransmitter.removePeer(ip, port.toString());
        }
    }
    /**
     * @param ip String
     * @param port Integer
     */
    synchronized public static void removeAudioPeer(String ip, Integer port) {
        if (audioTransmister != null) {
            audioTransmister.removePeer(ip, port.toString());
        }
    }
}
