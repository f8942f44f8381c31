/*
 * A Swing panel that opens video and audio locators as cloneable JMF data sources, plays them, and
 * starts, stops, records, transmits and snapshots those streams. The capturing constructor starts
 * a player on each source, then sets a player on a clone of the video source as the main player
 * that grabRecord samples. initializeCall attaches the call's audio and video players, and start,
 * stopPlayers, stopRecord and stopDevices drive the held players, each step in its own try so one
 * failure does not block the next. grabRecord, run in a loop by the GrabRecord runnable, copies
 * frames from the main player and the call video player into the image field, and hands call
 * frames to the recorder when one exists. transmit sends either the output locator or the device
 * clones through VideoTransmit, and saveImage writes the video area to a JPEG.
 */
package framecapture.gui;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import framecapture.Avicreators;
import framecapture.Avicreators1;
import framecapture.DeviceConnections;
import framecapture.Fchooser;
import framecapture.ImageDataSource;
import framecapture.InterfaceModif.PlayerComponent;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.VideoTransmit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.CannotRealizeException;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.media.protocol.SourceCloneable;
import javax.media.util.BufferToImage;
import javax.swing.BoxLayout;
import javax.swing.DebugGraphics;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * Holds the form built by initComponents (toolbar over video panel over player component) together
 * with the players and data sources that the control methods share. Only grabRecord and getImage
 * synchronize on this panel; no other member takes a lock.
 */
public class VideoScreenForCall
        extends JPanel {

    /**
     * Latest frame produced by grabRecord. setImage replaces it and repaints, and the call video
     * branch flushes the previous frame before replacing it.
     */
    private Image image = null;
    private Component videoScreen = null;
    /**
     * Container that setVideoScreen adds the video component to.
     */
    private JPanel contvs = new JPanel();
    private Graphics gr = null;
    /**
     * Start and end values are set by callers; only setting rectend triggers a repaint.
     */
    private Dimension rectstart = null;
    private int selectedItem = 0;
    private Dimension rectend = null;
    /**
     * Set to true whenever the video component or its size changes, and read through isUpdate;
     * nothing in this class sets it back to false.
     */
    private boolean update = false;
    private boolean afficherDate = true;
    /**
     * Main player. grabRecord samples it, and the capturing constructor sets it to a player on a
     * clone of vidDs, so the source's own player keeps consuming the original separately.
     */
    private Player player = null;
    /**
     * Cloneable wrappers of the opened sources. transmit checks whether they are null to decide
     * which kinds of stream to send.
     */
    private DataSource vidDs = null;
    private DataSource audDs = null;
    /**
     * Extra player that is only set from outside; start, stopPlayers, stopRecord and stopDevices
     * drive it alongside the main player.
     */
    private Player alternativePlayer = null;
    /** the players of the camera and microphone locators given to the constructor */
    private Player videoPlayer = null;
    private Player audioPlayer = null;
    /**
     * Format last reported by the sampled player's FormatControl during grabRecord, or null when
     * the control or its format is missing; currentFormat holds the same object cast to
     * VideoFormat.
     */
    private Format currFormat = null;
    private VideoFormat currentFormat = null;
    /**
     * Recorder whose processor and data sink startRecord and stopRecord control, and which
     * receives call video frames from grabRecord. Every use checks it for null first.
     */
    private Avicreators recorder = null;
    private VideoFormat vdFm = null;
    private AudioFormat audFm = null;
    /**
     * Output locator. The file branch of transmit builds its source from it, and StorageInfo
     * replaces it.
     */
    private MediaLocator outMl = null;
    private MediaLocator audioMl = null;
    /**
     * Raw sources created from the video and audio locators; vidDs and audDs wrap them as
     * cloneable sources.
     */
    private DataSource ds = null;
    private DataSource ds1 = null;
    /**
     * When true and a main player exists, transmit takes the file branch.
     */
    private boolean isReadingAFile = false;
    /**
     * Transmitter for the file branch of transmit. The first call creates it, and later calls
     * point it at outMl again.
     */
    private VideoTransmit vt = null;
    protected Thread recordThread = null;
    /**
     * Rate value with a default of 12, exposed through its getter and setter.
     */
    private int nbreImPerSecond = 12;
    private PlayerList pl = null;
    /**
     * Players of the call, set by initializeCall. The start and stop methods drive them, and
     * grabRecord samples the video one.
     */
    private Player callAudioPlayer = null;
    private Player callVideoPlayer = null;
    DeviceConnections dc = null;

    /**
     * Creates new form VideoScreenForCall
     */
    public VideoScreenForCall() {
        // If building the form throws, the partly added children are removed and the form is built
        // once more. A second failure propagates out of the constructor.
        try {
            initComponents();
        } catch (Exception e) {
            removeAll();
            initComponents();
        }
    }

    /**
     * Stores the output and audio settings without opening any device. The player component stays
     * hidden until initializeCall gives it an audio player.
     */
    public VideoScreenForCall(MediaLocator outMl, VideoFormat vdfm, MediaLocator audioMl, AudioFormat audFm) {
        initComponents();
        this.outMl = outMl;
        this.vdFm = vdfm;
        this.audioMl = audioMl;
        this.audFm = audFm;
        plComp.setVisible(false);
    }

    /**
     * Opens the given locators. Each data source is retried up to 10 times, but only video
     * attempts pause 1 s after a failure, so a failing video locator can delay construction by
     * about 10 s. A null locator, or ten failed attempts, leaves the matching source null, and the
     * later steps skip it.
     */
    public VideoScreenForCall(MediaLocator outMl, MediaLocator videoLocator, VideoFormat vdfm, MediaLocator audioMl, AudioFormat audFm) {

        initComponents();
        this.outMl = outMl;
        this.vdFm = vdfm;
        this.audioMl = audioMl;
        this.plComp.setVisible(false);
        this.audFm = audFm;
        plComp.setVisible(false);
        if (videoLocator != null) {
            boolean restart = true;
            // The loop ends on the first attempt that gets through creating the source, wrapping
            // it and logging its duration. An exception in any of those steps counts as a failed
            // attempt.
            for (int trials = 0; restart && trials < 10; trials++) {
                try {
                    // ds keeps the raw source, and vidDs wraps it so that a clone can be taken
                    // later for the main player.
                    vidDs = Manager.createCloneableDataSource(ds = Manager.createDataSource(videoLocator));
                    GlobalFunctions.p("the duration is " + vidDs.getDuration().toString());
                    restart = false;
                    GlobalFunctions.p("video started");

                } catch (Exception e) {
                    try {
                        // sleep is static, so this pauses whichever thread runs the constructor
                        // for 1 s.
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    restart = true;
                    e.printStackTrace();
                }
            }
        }
        if (audioMl != null) {
            boolean restart = true;
            // Unlike the video loop, there is no pause here, so all 10 audio attempts run back to
            // back.
            for (int trials = 0; restart && trials < 10; trials++) {
                try {
                    ds1 = Manager.createDataSource(audioMl);
                    audDs = Manager.createCloneableDataSource(ds1);
                    restart = false;
                    GlobalFunctions.p("audio started");
                } catch (Exception e) {
                    restart = true;
                    e.printStackTrace();
                }
            }
        }

        try {
            //only the locators given are played; stopDevices closes their players
            if (vidDs != null) {
                videoPlayer = Manager.createPlayer(vidDs);
                videoPlayer.start();
            }
            if (audDs != null) {
                audioPlayer = Manager.createPlayer(audDs);
                audioPlayer.start();
            }

            // A fixed 2 s wait separates starting the source players from creating the clone
            // player.
            try {
                Thread.currentThread().sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (vidDs != null) {
                // The player on the clone becomes the main player, so grabRecord samples the clone
                // while videoPlayer consumes the original source.
                Player pl = Manager.createPlayer(((SourceCloneable) vidDs).createClone());
                pl.start();
                setPlayer(pl);
            }
            GlobalFunctions.p("\n player started... " + outMl);
        } catch (IOException ex) {
            Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }

    }

    public void createMyUI() {
    }

    /**
     * Attaches the call players. A non-null audio player is bound to the player component, which
     * is then shown without its progress bar and length label; otherwise the component stays
     * hidden. Each stored call player is then started in its own try, so a failure of one does not
     * stop the other. A null argument keeps any call player set earlier, and that player is
     * started as well.
     */
    public void initializeCall(Player callAudioPlayer, Player callVideoPlayer) {
        getPlComp().setVisible(false);
        if (callAudioPlayer != null) {
            setCallAudioPlayer(callAudioPlayer);
            getPlComp().setPl(callAudioPlayer);
            getPlComp().getProgressBar().setVisible(false);
            getPlComp().getLblLength().setVisible(false);
            getPlComp().setVisible(true);
        }
        if (callVideoPlayer != null) {
            setCallVideoPlayer(callVideoPlayer);
        }

        try {
            if (getCallAudioPlayer() != null) {
                getCallAudioPlayer().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getCallVideoPlayer() != null) {
                getCallVideoPlayer().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when there is no recorder or processor, or when the processor already reports
     * Started. Otherwise start is called every 100 ms until the state becomes Started or 50 tries
     * pass. setRecord(true) follows either way: a processor that never starts still switches the
     * recorder on after about 5 s.
     */
    public void startRecord() {
        if (recorder != null && recorder.getProcessor() != null) {
            try {
                if (recorder.getProcessor().getState() != javax.media.Processor.Started) {
                    for (int tries = 0; recorder.getProcessor().getState() != javax.media.Processor.Started && tries < 50; tries++) {//5 seconds at most
                        recorder.getProcessor().start();
                        GlobalFunctions.p("trying to start processor");
                        Thread.sleep(100);
                    }
                    recorder.setRecord(true);
                    GlobalFunctions.p("recorder processor started");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Tears down recording first. The processor is stopped and closed, then the data sink is
     * stopped and closed, each in its own try so one failing step does not skip the rest. Threads
     * waiting on waitFileSync are woken and the file is marked done. Afterwards the main,
     * alternative and both call players are stopped, and the call players are stopped once more
     * outside the outer try.
     */
    public void stopRecord() {

        try {
            if (recorder != null) {
                try {
                    if (recorder.getProcessor() != null) {
                        recorder.getProcessor().stop();
                        recorder.getProcessor().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recorder.getDsink() != null) {
                        recorder.getDsink().stop();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recorder.getDsink() != null) {

                        recorder.getDsink().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // notifyAll must run while this thread holds the monitor of waitFileSync;
                // otherwise it throws IllegalMonitorStateException.
                synchronized (recorder.waitFileSync) {
                    recorder.waitFileSync.notifyAll();
                }
                recorder.setFileDone(true);

            }

            try {
                if (player != null) {
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (alternativePlayer != null) {
                    alternativePlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (callAudioPlayer != null) {
                    callAudioPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (callVideoPlayer != null) {
                    callVideoPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (callAudioPlayer != null) {
                callAudioPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callVideoPlayer != null) {
                callVideoPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the main, alternative and both call players without closing them, so start can resume
     * them. Each stop has its own try.
     */
    public void stopPlayers() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (alternativePlayer != null) {
            try {
                alternativePlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (callAudioPlayer != null) {
                callAudioPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callVideoPlayer != null) {
                callVideoPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Shuts down the capture side. The main and alternative players are stopped, the players
     * created on the source locators are closed, and then the call video player, the main player
     * again and the player component are stopped.
     */
    public void stopDevices() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (alternativePlayer != null) {
            try {
                alternativePlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getDs() != null) {
        }
        // These two are closed rather than stopped, so they cannot be started again; only the
        // constructor creates them, so a new panel is needed to reopen the locators.
        if (videoPlayer != null) {
            videoPlayer.close();
        }
        if (audioPlayer != null) {
            audioPlayer.close();
        }

        try {
            if (callAudioPlayer != null) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callVideoPlayer != null) {
                callVideoPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The player component is stopped last and in its own try, so a failure there cannot
            // undo or block the closes above.
            getPlComp().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resumes playback. Only the main player is checked for the Started state first; the
     * alternative and call players are started unconditionally, each inside its own try.
     */
    public void start() {
        if (player != null) {
            try {
                if (player.getState() != Player.Started) {
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (alternativePlayer != null) {
            try {
                alternativePlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (callAudioPlayer != null) {
                callAudioPlayer.start();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            if (callVideoPlayer != null) {

                callVideoPlayer.start();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Snapshots the video panel into a JPEG inside the directory named by filename. The panel's
     * children are painted into an RGB image of the panel's size, written at quality 1, and the
     * file is then opened through the Windows command shell. A panel of zero width or height makes
     * the image constructor throw before any try, so that exception reaches the caller.
     */
    public void saveImage(String filename) {
        BufferedImage buim = new BufferedImage(panVideo.getWidth(), panVideo.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = buim.createGraphics();
        try {
            tb.setVisible(false);
            panVideo.paintComponents(g2d);
            panVideo.repaint();
            FileOutputStream out = null;
            try {
                // The name is built from the local date text, with colons, commas and spaces
                // turned into underscores so it can serve as a file name. For example, the text
                // "a, b c:d" becomes "Pa__b_c_d.jpg".
                filename = filename + File.separator + "P" + new Date().toLocaleString().replace(":", "_").replace(",", "_").replace(" ", "_") + ".jpg";
                out = new FileOutputStream(filename);
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(buim);
                // Quality 1 is the highest setting; false means the tables are not forced to
                // baseline.
                param.setQuality(1f, false);
                encoder.setJPEGEncodeParam(param);
                encoder.encode(buim);
                out.close();
                GlobalFunctions.p("Enregistrement réussi" + filename);
                // The toolbar is shown again here on success, and in the catch below on failure.
                tb.setVisible(true);
                repaint();
                // cmd.exe /c with a quoted path makes the Windows shell open the file with its
                // associated program.
                Runtime.getRuntime().exec("cmd.exe /c \"" + filename + "\"");

            } catch (Exception ez) {
                GlobalFunctions.p("Error saving JPEG : " + ez.getMessage());
                ez.printStackTrace();
                tb.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the form. Tooltips come from the framecapture/lang/idat bundle, so a missing
        // bundle or key throws MissingResourceException, which the no-argument constructor catches
        // once.
        jButton5 = new JButton();
        tb = new JToolBar();
        jButton14 = new JButton();
        plComp = new PlayerComponent();
        panVideo = new JPanel();

        jButton5.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/refresh.png"))); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");
        jButton5.setToolTipText(bundle.getString("VideoScreenForCall.jButton5.toolTipText")); // NOI18N
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton5.setOpaque(false);
        jButton5.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        setBackground(new Color(255, 255, 255));
        setForeground(new Color(0, 0, 255));
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setDebugGraphicsOptions(DebugGraphics.NONE_OPTION);
        setDoubleBuffered(false);
        setFocusCycleRoot(true);
        setFocusable(false);
        setInheritsPopupMenu(true);

        tb.setBackground(new Color(255, 255, 255));
        tb.setFloatable(false);
        tb.setRollover(true);

        jButton14.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/photography.png"))); // NOI18N
        jButton14.setToolTipText(bundle.getString("VideoScreenForCall.jButton14.toolTipText")); // NOI18N
        jButton14.setFocusable(false);
        jButton14.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton14.setOpaque(false);
        jButton14.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton14.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton14ActionPerformed(evt);
            }
        });
        tb.add(jButton14);

        plComp.setBackground(new Color(255, 255, 255));

        panVideo.setBackground(new Color(255, 255, 255));
        panVideo.setLayout(new BoxLayout(panVideo, BoxLayout.X_AXIS));

        // Vertically, the toolbar is fixed at 25 px, the video panel takes the spare height
        // (preferred 151), and the player component keeps its preferred height. Horizontally, all
        // three stretch to the panel width.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tb, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
            .addComponent(panVideo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(plComp, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(tb, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panVideo, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(plComp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButton5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
    }//GEN-LAST:event_jButton5ActionPerformed

    /**
     * Saves a snapshot into the storage directory taken from the application configuration.
     */
    private void jButton14ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton14ActionPerformed
        saveImage(Main.getConf().getStorageDoc().getAbsolutePath());
    }//GEN-LAST:event_jButton14ActionPerformed

    /**
     * Works in two modes. With a main player and isReadingAFile set, the output locator is sent:
     * the first call creates the transmitter, and later calls stop its source, point it at outMl
     * and rebuild its processor. Otherwise, audio and video from the device clones are sent to the
     * configured own address and webcam ports, each transmitter on a new thread, and only for the
     * kinds whose audDs or vidDs is non-null.
     */
    public void transmit() {

        if (this.getPlayer() != null && this.isIsReadingAFile() == true) {
            try {

                // When the main player has no visual component and no transmitter exists yet, this
                // branch does nothing.
                if (this.getPlayer().getVisualComponent() != null && getVt() == null) {

                    // The port 22004 and the local host address are fixed here, unlike the device
                    // branch, which reads its address and ports from the configuration.
                    vt = new VideoTransmit(Manager.createDataSource(getOutMl()), InetAddress.getLocalHost().getHostAddress(), "22004", true);
                } else if (getVt() != null) {
                    getVt().getLocalDataSource().stop();
                    getVt().getLocalDataSource().setLocator(getOutMl());
                    getVt().createProcessor();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {

            boolean transmitAudio = false;
            boolean transmitVideo = false;

            // The flags follow this panel's fields, while the sources actually sent come from
            // DeviceConnections.
            if (this.getAudDs() != null) {
                transmitAudio = true;
            }
            if (this.getVidDs() != null) {
                transmitVideo = true;
            }
            VideoTransmit audioTransmit = null;
            VideoTransmit videoTransmit = null;

            // An exception while building the audio transmitter skips building the video one,
            // which stays null. new Thread(null) then runs nothing, so the log entry is the only
            // trace of the failure.
            try {
                if (transmitAudio) {
                    audioTransmit = new VideoTransmit(DeviceConnections.getAudioCloneInit(), Main.getConf().getMyIpAdress(), MyConfigurations.getWebcamTransmitAudioPort() + "", true);
                }

                if (transmitVideo) {
                    videoTransmit = new VideoTransmit(DeviceConnections.getVideoClone(), Main.getConf().getMyIpAdress(), MyConfigurations.getWebcamTransmitVideoPort() + "", true);
                }

            } catch (Exception ex) {
                Logger.getLogger(VideoTransmit.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                if (transmitAudio) {
                    Thread tr = new Thread(audioTransmit);
                    tr.start();
                }

                if (transmitVideo) {
                    Thread tr = new Thread(videoTransmit);
                    tr.start();
                }
            } catch (Exception e) {
                GlobalFunctions.p("erreur :" + e.getMessage());
                e.printStackTrace();
            }

            GlobalFunctions.p("bon");

        }
    }

    public Component getVideoScreen() {
        return videoScreen;
    }

    /**
     * Adds the component to contvs as well as storing it, so a second call with a different
     * component leaves both in contvs. The update flag and repaint follow.
     */
    public void setVideoScreen(Component videoScreen) {
        this.videoScreen = videoScreen;
        contvs.add(videoScreen, BorderLayout.CENTER);
        update = true;
        repaint();

    }

    /**
     * The size is applied only when a component was set, but the update flag and repaint happen
     * either way.
     */
    public void setVideoScreenSize(Dimension d) {
        if (videoScreen != null) {
            videoScreen.setSize(d);
        }
        update = true;
        repaint();
    }

    /**
     * Not synchronized itself; grabRecord calls it while holding this panel's monitor.
     */
    public void setImage(Image image) {
        this.image = image;

        repaint();
    }

    public synchronized Image getImage() {
        return image;
    }

    public Dimension getRectstart() {
        return rectstart;
    }

    public void setRectstart(Dimension rectstart) {
        this.rectstart = rectstart;
    }

    public Dimension getRectend() {
        return rectend;
    }

    public void setRectend(Dimension rectend) {
        this.rectend = rectend;
        repaint();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int item) {
        this.selectedItem = item;
    }

    public boolean isAfficherDate() {
        return afficherDate;
    }

    public void setAfficherDate(boolean afficherDate) {
        this.afficherDate = afficherDate;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getAlternativePlayer() {
        return alternativePlayer;
    }

    public void setAlternativePlayer(Player alternativePlayer) {
        this.alternativePlayer = alternativePlayer;
    }

    /**
     * Asks for a folder through Fchooser and for a file name through a dialog, then points outMl
     * at the two joined. A blank name leaves outMl as it was, and any exception restores the
     * locator read on entry.
     */
    private void StorageInfo() {
        MediaLocator oldMl = getOutMl();
        try {
            Fchooser fc = new Fchooser("Valider", "Dossiers", "*", "Choisir le dossier de stockage du fichier", 1);
            String fileName = JOptionPane.showInputDialog("Veuillez entrer le nom du fichier") + "";
            if (!(fileName + "").trim().equals("")) {
                setOutMl(new MediaLocator(fc.getFalert().getAbsolutePath() + "" + fileName));
                GlobalFunctions.p("recors file:=" + fc.getFalert().getAbsolutePath() + "" + fileName);
            } else {
                GlobalFunctions.p("recors file:=" + fc.getFalert().getAbsolutePath() + "" + fileName);
            }

        } catch (Exception e) {
            setOutMl(oldMl);
            e.printStackTrace();
        }
    }

    /**
     * Samples one frame from each of two players while holding this panel's monitor. The main
     * player's frame is converted to an image, drawn into a panel-sized buffer and published
     * through setImage. A missing FrameGrabbingControl or a null frame returns at once, which also
     * skips the call video part. The call video frame goes the same way, but its panel-sized copy
     * goes to the recorder, and the old image is flushed first. When both players run, the call
     * frame is the one left in image.
     */
    public synchronized void grabRecord() {
        if (getPlayer() != null) {
            try {

                // Grab a frame
                BufferedImage biim = null;
                FrameGrabbingControl fgc
                        = (FrameGrabbingControl) getPlayer().
                        getControl("javax.media.control.FrameGrabbingControl");
                if (fgc == null) {
                    GlobalFunctions.p("fgc == null in video screen with get player: grab record function");
                    return;
                }
                Buffer buf = null;
                try {
                    // An OutOfMemoryError here is caught and followed by a gc hint. buf stays
                    // null, so the check below returns.
                    buf = fgc.grabFrame();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                }
                if (buf == null) {
                    GlobalFunctions.p("****buf == null****");
                    return;
                }
                // Convert it to an image
                BufferToImage btoi = new BufferToImage((VideoFormat) buf.getFormat());
                if (btoi == null) {
                    GlobalFunctions.p("***btoi == null***");
                }
                FormatControl formatControl = (FormatControl) getPlayer().getControl("javax.media.control.FormatControl");
                if (formatControl == null) {
                    GlobalFunctions.p("formatControl == null");
                }
                // The recorded format plays no part in the conversion, which uses the buffer's own
                // format.
                currFormat = formatControl == null ? null : formatControl.getFormat();
                if (currFormat == null) {
                    GlobalFunctions.p("currFormat == null");
                }
                currentFormat = (VideoFormat) currFormat;
                if (currentFormat == null) {
                    GlobalFunctions.p("currentFormat == null");
                }
                // A panel of zero width or height makes this throw IllegalArgumentException. The
                // outer catch logs it, and no frame is published.
                biim = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
                try {
                    Image img = btoi.createImage(buf);
                    Graphics2D g2 = biim.createGraphics();
                    // When conversion yields no image, the app icon is drawn into the buffer
                    // instead, but setImage still receives the null img.
                    if (img == null) {
                        GlobalFunctions.p("l image est null..");
                        g2.drawImage(GlobalFunctions.getAppIconImage().getImage(), null, null);
                    } else {
                        g2.drawImage(img, null, null);

                    }

                    setImage(img);

                    System.gc();

                } catch (OutOfMemoryError e) {
                    GlobalFunctions.p("got a probs creating image error in videoscreen:" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    GlobalFunctions.p("got a probs creating image error in videoscreen:" + e.getMessage());
                    e.printStackTrace();
                }

            } catch (Exception ei) {
                GlobalFunctions.p("got a probs creating image error in videoscreen:" + ei.getMessage());
                ei.printStackTrace();
            }
        }
        if (getCallVideoPlayer() != null) {
            int i = 0;
            try {

                // Grab a frame
                BufferedImage biim = null;
                FrameGrabbingControl fgc
                        = (FrameGrabbingControl) getCallVideoPlayer().
                        getControl("javax.media.control.FrameGrabbingControl");
                // Unlike the main player branch, a missing control here only logs, and the method
                // then ends normally.
                if (fgc != null) {
                    // If grabFrame returns null, the getFormat call below throws and the outer
                    // catch logs it.
                    Buffer buf = fgc.grabFrame();
                    // Convert it to an image
                    BufferToImage btoi = new BufferToImage((VideoFormat) buf.getFormat());
                    if (btoi == null) {
                        GlobalFunctions.p("btoi == null");
                    }
                    FormatControl formatControl = (FormatControl) getCallVideoPlayer().getControl("javax.media.control.FormatControl");
                    if (formatControl == null) {
                        GlobalFunctions.p("formatControl == null");
                    }
                    currFormat = formatControl == null ? null : formatControl.getFormat();
                    if (currFormat == null) {
                        GlobalFunctions.p("currFormat == null");
                    }
                    currentFormat = (VideoFormat) currFormat;
                    if (currentFormat == null) {
                        GlobalFunctions.p("currentFormat == null");
                    }
                    biim = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
                    try {
                        Image img = btoi.createImage(buf);
                        Graphics2D g2 = biim.createGraphics();

                        g2.drawImage(img, null, null);
                        // The recorder gets the panel-sized copy rather than the raw frame, so
                        // recorded frames take the panel size at the time of the grab.
                        if (recorder != null) {
                            recorder.setImageRecorded(biim);
                        }

                        // Flushing releases the old frame's cached resources before the new frame
                        // replaces it.
                        if (getImage() != null) {
                            getImage().flush();
                        }

                        setImage(img);

                    } catch (OutOfMemoryError e) {
                        GlobalFunctions.p("got a probs creating image error in videoscreen:" + e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e) {
                        GlobalFunctions.p("got a probs creating image error in videoscreen:" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    GlobalFunctions.p("fgc == null in video screen");
                }


            } catch (Exception ei) {
                GlobalFunctions.p("got a probs creating image error in videoscreen:" + ei.getMessage());
                ei.printStackTrace();
            }
        }


    }

    /**
     * Sampling loop for grabRecord: one call every 70 ms plus the time the grab takes, so at most
     * about 14 frames per second (1000 / 70 ≈ 14.3). The loop has no exit condition, and an
     * interrupt is only logged, so interrupting the thread does not end it.
     */
    public class GrabRecord
            implements Runnable {

        public void run() {
            while (true) {

                grabRecord();
                try {
                    Thread.sleep(70);
                } catch (InterruptedException ex) {
                    Logger.getLogger(VideoScreen.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public Player getCallAudioPlayer() {
        return callAudioPlayer;
    }

    public void setCallAudioPlayer(Player callAudioPlayer) {
        this.callAudioPlayer = callAudioPlayer;
    }

    public Player getCallVideoPlayer() {
        return callVideoPlayer;
    }

    public void setCallVideoPlayer(Player callVideoPlayer) {
        this.callVideoPlayer = callVideoPlayer;
    }

    public int getNbreImPerSecond() {
        return nbreImPerSecond;
    }

    public void setNbreImPerSecond(int nbreImPerSecond) {

        this.nbreImPerSecond = nbreImPerSecond;
    }

    public Graphics getGr() {
        return gr;
    }

    public boolean isUpdate() {
        return update;
    }

    public DataSource getVidDs() {
        return vidDs;
    }

    public void setVidDs(DataSource vidDs) {
        this.vidDs = vidDs;
    }

    public DataSource getAudDs() {
        return audDs;
    }

    public void setAudDs(DataSource audDs) {
        this.audDs = audDs;
    }

    public VideoFormat getVdFm() {
        return vdFm;
    }

    public void setVdFm(VideoFormat vdFm) {
        this.vdFm = vdFm;
    }

    public AudioFormat getAudFm() {
        return audFm;
    }

    public void setAudFm(AudioFormat audFm) {
        this.audFm = audFm;
    }

    public MediaLocator getOutMl() {
        return outMl;
    }

    public void setOutMl(MediaLocator outMl) {
        this.outMl = outMl;
    }

    public MediaLocator getAudioMl() {
        return audioMl;
    }

    public void setAudioMl(MediaLocator audioMl) {
        this.audioMl = audioMl;
    }

    public DataSource getDs() {
        return ds;
    }

    public void setDs(DataSource ds) {
        this.ds = ds;
    }

    public DataSource getDs1() {
        return ds1;
    }

    public void setDs1(DataSource ds1) {
        this.ds1 = ds1;
    }

    public boolean isIsReadingAFile() {
        return isReadingAFile;
    }

    /**
     * Null until the file branch of transmit creates the transmitter.
     */
    public VideoTransmit getVt() {
        return vt;
    }

    public PlayerComponent getPlComp() {
        return plComp;
    }

    public JToolBar getTb() {
        return tb;
    }

    public JPanel getPanVideo() {
        return panVideo;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton14;
    private JButton jButton5;
    private JPanel panVideo;
    private PlayerComponent plComp;
    private JToolBar tb;

    /**
     * Standalone check that shows the panel in a frame. It sets as main player a realized player
     * on an ImageDataSource built from fixed arguments and a one-slot image array whose only
     * element is null. createRealizedPlayer blocks until the player is realized, and the player is
     * started before it is handed to the panel.
     */
    public static void main(String args[]) {
        try {

            JFrame jf = new JFrame();
            VideoScreenForCall vs = new VideoScreenForCall();
            jf.getContentPane().add(vs);
            jf.setVisible(true);
            jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            ImageDataSource ds = new ImageDataSource(100, 100, 12f, new BufferedImage[1], new Avicreators1());
            ds.connect();
            ds.start();
            Player pl = Manager.createRealizedPlayer(ds);
            pl.start();
            vs.setPlayer(pl);
        } catch (CannotRealizeException ex) {
            ex.printStackTrace();
            Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoPlayerException ex) {
            ex.printStackTrace();
            Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(VideoScreenForCall.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    // End of variables declaration//GEN-END:variables
}
