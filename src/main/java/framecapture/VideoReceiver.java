package framecapture;

import framecapture.gui.CallPanel;

import java.awt.Component;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.Player;
import javax.media.PlugInManager;
import javax.media.RealizeCompleteEvent;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.swing.SwingUtilities;

import tools.GlobalFunctions;

/**
 * Receives RTP sessions given as "address/port[/ttl]" and makes a started Player for each stream that arrives
 * (from JMF's AVReceive2 sample). A session listens on its port on every interface of this host; its address
 * is the sender's, to which the RTCP reports go. The callers embed the players' components themselves.
 */
public class VideoReceiver implements ReceiveStreamListener, ControllerListener {

    private static final Logger LOG = Logger.getLogger(VideoReceiver.class.getName());
    /** how long initialize() waits for the first stream, in ms */
    private static final long DATA_TIMEOUT = 30000;
    private final String[] sessions;
    /** the call this receiver works for (its status line tells what is received), or null */
    private final CallPanel panel;
    private RTPManager[] mgrs;
    private RTPSocketAdapter[] connectors;
    /** players of new streams, until they are realized */
    private final ArrayList<Player> pending = new ArrayList<Player>();
    /** one per realized stream */
    public ArrayList<PlayerWindow> playerWindows = new ArrayList<PlayerWindow>();
    /** notified when data arrives; callers set dataReceived and notify it to end the wait in initialize() */
    public final Object dataSync = new Object();
    public boolean dataReceived = false;

    public VideoReceiver(String[] sessions) {
        this(sessions, null);
    }

    public VideoReceiver(String[] sessions, CallPanel panel) {
        this.sessions = sessions;
        this.panel = panel;
    }

    /**
     * Opens the sessions and waits (at most 30 s) for the first stream
     *
     * @return false if a session could not be opened or nothing arrived
     */
    public boolean initialize() {
        try {
            mgrs = new RTPManager[sessions.length];
            connectors = new RTPSocketAdapter[sessions.length];
            for (int i = 0; i < sessions.length; i++) {
                String[] parts = sessions[i].trim().split("/");
                InetAddress sender = InetAddress.getByName(parts[0]);
                int port = Integer.parseInt(parts[1]);
                connectors[i] = new RTPSocketAdapter(sender, port);
                connectors[i].addTarget(sender, port);
                mgrs[i] = RTPManager.newInstance();
                mgrs[i].addReceiveStreamListener(this);
                mgrs[i].initialize(connectors[i]);
                GlobalFunctions.p("  - Open RTP session for: addr: " + parts[0] + " port: " + port);
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Cannot create the RTP session", e);
            close();
            return false;
        }
        long end = System.currentTimeMillis() + DATA_TIMEOUT;
        GlobalFunctions.p("  - Waiting for RTP data to arrive...");
        synchronized (dataSync) {
            try {
                while (!dataReceived && System.currentTimeMillis() < end) {
                    dataSync.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                LOG.log(Level.FINE, null, e);
            }
        }
        if (!dataReceived) {
            LOG.severe("No RTP data was received.");
            close();
            return false;
        }
        return true;
    }

    /**
     * @return true when every session has a realized player and none is still being realized
     */
    public boolean isDone() {
        synchronized (playerWindows) {
            return pending.isEmpty() && playerWindows.size() >= sessions.length;
        }
    }

    public void start() {
        for (PlayerWindow pw : windows()) {
            pw.player.start();
        }
    }

    public void stop() {
        for (PlayerWindow pw : windows()) {
            pw.player.stop();
        }
    }

    /**
     * Closes the players and the sessions
     */
    public void close() {
        for (PlayerWindow pw : windows()) {
            pw.player.close();
        }
        synchronized (playerWindows) {
            for (Player p : pending) {
                p.close();
            }
            pending.clear();
            playerWindows.clear();
        }
        closeSessions();
    }

    /** ends the RTP sessions, which frees their ports */
    private synchronized void closeSessions() {
        for (int i = 0; mgrs != null && i < mgrs.length; i++) {
            if (mgrs[i] != null) {
                mgrs[i].removeTargets("Closing session from VideoReceiver");
                mgrs[i].dispose();
            }
            if (connectors[i] != null) {
                connectors[i].close();
            }
        }
        mgrs = null;
    }

    private PlayerWindow[] windows() {
        synchronized (playerWindows) {
            return playerWindows.toArray(new PlayerWindow[0]);
        }
    }

    /**
     * A new stream gets a player, realized in the background
     */
    public void update(ReceiveStreamEvent evt) {
        if (evt instanceof NewReceiveStreamEvent) {
            try {
                if (!PlugInManager.getPlugInList(new VideoFormat(VideoFormat.JPEG), new RGBFormat(), PlugInManager.CODEC).isEmpty()) {
                    // decoded JPEG goes to a lightweight renderer: fits in Swing panels, frames can be grabbed
                    Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, Boolean.TRUE);
                }
                Player p = Manager.createPlayer(evt.getReceiveStream().getDataSource());
                p.addControllerListener(this);
                synchronized (playerWindows) {
                    pending.add(p);
                }
                p.realize();
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "NewReceiveStreamEvent exception", e);
                return;
            }
            synchronized (dataSync) {
                dataReceived = true;
                dataSync.notifyAll();
            }
        } else if (evt instanceof ByeEvent) {
            GlobalFunctions.p("  - Got \"bye\" from: " + evt.getParticipant());
        }
    }

    /**
     * A realized player becomes a PlayerWindow and starts
     */
    public void controllerUpdate(ControllerEvent ce) {
        Player p = (Player) ce.getSourceController();
        if (ce instanceof RealizeCompleteEvent) {
            final PlayerWindow pw = new PlayerWindow(p);
            synchronized (playerWindows) {
                if (!pending.remove(p)) {
                    return;
                }
                playerWindows.add(pw);
            }
            p.start();
            if (panel != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        panel.getLblMsg().setText(GlobalFunctions.getAppBundle().getString(
                                pw.pan.vc != null ? "VideoReceiver.video.text" : "VideoReceiver.audio.text"));
                    }
                });
            }
        } else if (ce instanceof ControllerClosedEvent) {
            boolean last = false;
            synchronized (playerWindows) {
                pending.remove(p);
                for (PlayerWindow pw : windows()) {
                    if (pw.player == p) {
                        playerWindows.remove(pw);
                        last = playerWindows.isEmpty() && pending.isEmpty();
                    }
                }
            }
            if (ce instanceof ControllerErrorEvent) {
                LOG.log(Level.SEVERE, "Player error: {0}", ce);
            }
            if (last) {
                // the window of the last stream closed its player: nothing is shown any more
                closeSessions();
            }
        }
    }

    /**
     * A received stream: its player (realized) and its components
     */
    public static class PlayerWindow {

        public Player player;
        public PlayerPanel pan;

        PlayerWindow(Player player) {
            this.player = player;
            this.pan = new PlayerPanel(player);
        }
    }

    /**
     * The components of a realized player: vc is null for audio
     */
    public static class PlayerPanel {

        public Player player;
        public Component vc;
        public Component cc;

        PlayerPanel(Player player) {
            this.player = player;
            vc = player.getVisualComponent();
            cc = player.getControlPanelComponent();
        }
    }
}
