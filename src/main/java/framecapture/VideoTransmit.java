package framecapture;

import java.awt.Dimension;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;

/**
 * Sends the tracks of a DataSource (microphone, webcam, file) over RTP, audio as ULAW and video as JPEG,
 * one RTP session per track on the local ports port, port+2, ... (from JMF's AVTransmit2 sample).
 * The receivers are added and removed with addPeer/removePeer while it transmits.
 */
public class VideoTransmit implements Runnable {

    private static final Logger LOG = Logger.getLogger(VideoTransmit.class.getName());
    private MediaLocator locator;
    private DataSource dataSource;
    /** locator of the DataSource the processor was made from, to see when the caller changed it */
    private String usedLocator;
    private final boolean transmitAudio;
    private final SessionAddress localAddress;
    /** receivers: address and data port of the first track */
    private final ArrayList<InetSocketAddress> peers = new ArrayList<InetSocketAddress>();
    private Processor processor;
    private RTPManager[] rtpMgrs;
    private RTPSocketAdapter[] connectors;
    private SendStream[] sendStreams;
    /**
     * Volatile because isTransmiting reads it without the lock.
     */
    private volatile boolean transmiting = false;

    /**
     * Sends the audio of a capture locator; a multicast group as ip is both joined and sent to
     */
    public VideoTransmit(MediaLocator locator, String ip, String port) throws IOException {
        this(null, ip, port, true, null, null);
        // With no DataSource, createProcessor makes one from this locator.
        this.locator = locator;
    }

    /**
     * @param ds the source to send
     * @param ip my own address (or a multicast group, then sent to as well)
     * @param port the local data port of the first track
     * @param audio whether audio tracks are sent (video tracks always are)
     */
    public VideoTransmit(DataSource ds, String ip, String port, boolean audio) throws IOException {
        this(ds, ip, port, audio, null, null);
    }

    /**
     * @param local local address and port, null for ip and port
     * @param dest a first receiver, null for none (or the multicast group given as ip)
     */
    public VideoTransmit(DataSource ds, String ip, String port, boolean audio, SessionAddress local,
            SessionAddress dest) throws IOException {
        dataSource = ds;
        InetAddress ipAddress = InetAddress.getByName(ip);
        // A non-numeric port throws NumberFormatException.
        int portBase = Integer.parseInt(port.trim());
        transmitAudio = audio;
        // A given local address replaces ip and port for the sockets; ip still decides the
        // multicast target below.
        localAddress = local != null ? local : new SessionAddress(ipAddress, portBase);
        if (dest != null) {
            peers.add(new InetSocketAddress(dest.getDataAddress(), dest.getDataPort()));
        } else if (ipAddress.isMulticastAddress()) {
            peers.add(new InetSocketAddress(ipAddress, portBase));
        }
    }

    /**
     * Builds the processor and the RTP sessions and starts sending; returns at once if already sending
     */
    public synchronized void run() {
        // Synchronized, so a second call waits and then returns here.
        if (transmiting) {
            return;
        }
        // Not transmitting here, so createProcessor only builds and createTransmitter starts. Any
        // failure closes what was built.
        String result = createProcessor();
        if (result == null) {
            result = createTransmitter();
        }
        if (result != null) {
            LOG.log(Level.SEVERE, "Transmission not started: {0}", result);
            closeTransmitter();
        }
    }

    public boolean isTransmiting() {
        return transmiting;
    }

    /**
     * Stops sending: closes the processor and the RTP sessions (the receivers get an RTCP BYE)
     */
    public synchronized void stop() {
        closeTransmitter();
    }

    /**
     * Adds a receiver on my own port
     */
    public synchronized void addPeer(String ip) {
        // The receiver is taken to listen on my own data port.
        addPeer(ip, "" + localAddress.getDataPort());
    }

    /**
     * Adds a receiver; its track i gets port + 2i
     */
    public synchronized void addPeer(String ip, String port) {
        try {
            InetSocketAddress peer = new InetSocketAddress(InetAddress.getByName(ip), Integer.parseInt(port.trim()));
            // InetSocketAddress compares address and port, so a peer is kept once.
            if (!peers.contains(peer)) {
                peers.add(peer);
            }
            // connectors is null while not transmitting: the peer is only stored, and
            // createTransmitter adds it later. Peer port 5000 with two tracks gives targets 5000
            // and 5002 (RTCP 5001, 5003).
            for (int i = 0; connectors != null && i < connectors.length; i++) {
                connectors[i].addTarget(peer.getAddress(), peer.getPort() + 2 * i);
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Cannot add peer " + ip + "/" + port, e);
        }
    }

    public synchronized void removePeer(String ip, String port) {
        try {
            InetSocketAddress peer = new InetSocketAddress(InetAddress.getByName(ip), Integer.parseInt(port.trim()));
            // Removing an unknown peer changes nothing.
            peers.remove(peer);
            for (int i = 0; connectors != null && i < connectors.length; i++) {
                connectors[i].removeTarget(peer.getAddress(), peer.getPort() + 2 * i);
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Cannot remove peer " + ip + "/" + port, e);
        }
    }

    public DataSource getLocalDataSource() {
        return dataSource;
    }

    /**
     * (Re)builds the processor from the local DataSource, or from a new one when the caller changed its
     * locator (or when only a locator was given). A running transmission goes on with the new processor.
     *
     * @return null, or what went wrong
     */
    public synchronized String createProcessor() {
        // closeTransmitter clears transmiting, so whether to restart is read first.
        boolean restart = transmiting;
        closeTransmitter();
        try {
            MediaLocator current = dataSource == null ? locator : dataSource.getLocator();
            // The first build uses the given source. Afterwards a new one is made only when its
            // locator string has changed since the last build.
            if (dataSource == null || (usedLocator != null && current != null && !usedLocator.equals(current.toString()))) {
                if (current == null) {
                    return "Locator is null";
                }
                dataSource = Manager.createDataSource(current);
            }
            // A source with no locator is never rebuilt.
            usedLocator = dataSource.getLocator() == null ? null : dataSource.getLocator().toString();
            processor = Manager.createProcessor(dataSource);
        } catch (Exception e) {
            return "Couldn't create processor: " + e;
        }
        if (!waitForState(processor, Processor.Configured)) {
            return "Couldn't configure processor";
        }
        // Set in the Configured state, before the track formats are chosen.
        processor.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW_RTP));
        boolean oneTrack = false;
        for (TrackControl track : processor.getTrackControls()) {
            Format format = track.getFormat();
            Format chosen = null;
            if (track.isEnabled() && format instanceof VideoFormat) {
                Format rtp = rtpVideoFormat((VideoFormat) format, track.getSupportedFormats());
                chosen = rtp == null ? null : track.setFormat(rtp);
            } else if (track.isEnabled() && format instanceof AudioFormat && transmitAudio) {
                // ULAW at 8 kHz, 8 bit, mono; if refused, the first supported format.
                chosen = track.setFormat(new AudioFormat(AudioFormat.ULAW_RTP, 8000, 8, 1));
                if (chosen == null && track.getSupportedFormats().length > 0) {
                    chosen = track.setFormat(track.getSupportedFormats()[0]);
                }
            }
            // Tracks with no RTP format end up disabled: disabled ones, other types, and audio
            // when it is not sent.
            track.setEnabled(chosen != null);
            oneTrack |= chosen != null;
        }
        if (!oneTrack) {
            return "Couldn't set any of the tracks to a valid RTP format";
        }
        if (!waitForState(processor, Processor.Realized)) {
            return "Couldn't realize processor";
        }
        // Only a transmission that was running is restarted here.
        return restart ? createTransmitter() : null;
    }

    /** JPEG/RTP (size cut to a multiple of 8, which the JPEG packetizer needs) or else the first RTP format */
    private static Format rtpVideoFormat(VideoFormat format, Format[] supported) {
        for (Format f : supported) {
            if (VideoFormat.JPEG_RTP.equalsIgnoreCase(f.getEncoding())) {
                if (format.getSize() != null) {
                    // Integer division rounds down: 322x243 gives 320x240.
                    int w = format.getSize().width / 8 * 8;
                    int h = format.getSize().height / 8 * 8;
                    return new VideoFormat(VideoFormat.JPEG_RTP, new Dimension(w, h), Format.NOT_SPECIFIED,
                            Format.byteArray, format.getFrameRate());
                }
                return f;
            }
        }
        // No supported format gives null, and the track is disabled.
        return supported.length > 0 ? supported[0] : null;
    }

    /** one RTP session per output stream, sending to the peers known so far, then starts the processor */
    private String createTransmitter() {
        // A RAW_RTP processor outputs push buffers, as the cast requires.
        PushBufferDataSource output = (PushBufferDataSource) processor.getDataOutput();
        int n = output.getStreams().length;
        rtpMgrs = new RTPManager[n];
        connectors = new RTPSocketAdapter[n];
        sendStreams = new SendStream[n];
        try {
            for (int i = 0; i < n; i++) {
                // Track i uses local ports port + 2i and port + 2i + 1; the address is joined only
                // when it is a multicast group.
                connectors[i] = new RTPSocketAdapter(localAddress.getDataAddress(), localAddress.getDataPort() + 2 * i);
                for (InetSocketAddress peer : peers) {
                    connectors[i].addTarget(peer.getAddress(), peer.getPort() + 2 * i);
                }
                rtpMgrs[i] = RTPManager.newInstance();
                rtpMgrs[i].initialize(connectors[i]);
                sendStreams[i] = rtpMgrs[i].createSendStream(output, i);
                sendStreams[i].start();
            }
        } catch (Exception e) {
            // The arrays may be partly filled; closeTransmitter skips null entries.
            return "Couldn't create the RTP sessions on port " + localAddress.getDataPort() + ": " + e;
        }
        processor.start();
        transmiting = true;
        return null;
    }

    private void closeTransmitter() {
        if (processor != null) {
            processor.stop();
            processor.close();
            processor = null;
        }
        for (int i = 0; rtpMgrs != null && i < rtpMgrs.length; i++) {
            try {
                if (sendStreams[i] != null) {
                    sendStreams[i].close();
                }
                if (rtpMgrs[i] != null) {
                    rtpMgrs[i].removeTargets("Session ended.");
                    rtpMgrs[i].dispose();
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, null, e);
            }
            if (connectors[i] != null) {
                connectors[i].close();
            }
        }
        rtpMgrs = null;
        connectors = null;
        sendStreams = null;
        transmiting = false;
    }

    /** configures or realizes the processor and waits until it is done or has failed */
    private static boolean waitForState(Processor p, int state) {
        // An array serves as the flag and the monitor shared with the listener.
        final boolean[] failed = {false};
        ControllerListener listener = new ControllerListener() {
            public void controllerUpdate(ControllerEvent ce) {
                synchronized (failed) {
                    // Any event wakes the wait. Closed and error events (ControllerErrorEvent
                    // extends ControllerClosedEvent) mark failure.
                    failed[0] |= ce instanceof ControllerClosedEvent;
                    failed.notifyAll();
                }
            }
        };
        // Added before configure/realize so the completion event cannot be missed.
        p.addControllerListener(listener);
        if (state == Processor.Configured) {
            p.configure();
        } else {
            p.realize();
        }
        synchronized (failed) {
            while (p.getState() < state && !failed[0]) {
                try {
                    // Timed, to recheck the state even when no event comes.
                    failed.wait(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        p.removeControllerListener(listener);
        // Decided by the state, so an interrupt before the state is reached gives false.
        return p.getState() >= state;
    }
}
