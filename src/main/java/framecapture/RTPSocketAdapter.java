package framecapture;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;

/**
 * The UDP sockets of one RTP session (data port and data port + 1 for RTCP), bound on all the interfaces of
 * this host, sending to a list of targets that may change during the session.
 * JMF's own sockets accept only the addresses of the host name, so VideoTransmit and VideoReceiver give their
 * RTPManager this connector instead (pattern of JMF's RTPSocketAdapter sample).
 */
class RTPSocketAdapter implements RTPConnector {

    private final DatagramSocket dataSock;
    private final DatagramSocket ctrlSock;
    /** data addresses of the targets; RTCP goes to their port + 1 */
    private final List<InetSocketAddress> targets = new CopyOnWriteArrayList<InetSocketAddress>();
    private SockInputStream dataIn;
    private SockInputStream ctrlIn;

    /**
     * @param group a multicast group to join, or null
     * @param port the local data port
     */
    RTPSocketAdapter(InetAddress group, int port) throws IOException {
        // A non-multicast group is ignored; both sockets then bind the port on all interfaces.
        if (group != null && group.isMulticastAddress()) {
            MulticastSocket data = new MulticastSocket(port);
            MulticastSocket ctrl = null;
            try {
                ctrl = new MulticastSocket(port + 1);
                data.joinGroup(group);
                ctrl.joinGroup(group);
            } catch (IOException e) {
                data.close();
                if (ctrl != null) {
                    ctrl.close();
                }
                throw e;
            }
            dataSock = data;
            ctrlSock = ctrl;
        } else {
            dataSock = new DatagramSocket(port);
            try {
                // If port + 1 is taken, the data port is freed too.
                ctrlSock = new DatagramSocket(port + 1);
            } catch (IOException e) {
                dataSock.close();
                throw e;
            }
        }
    }

    /**
     * An equal address and port is added once. The copy-on-write list lets write iterate while
     * targets change.
     */
    void addTarget(InetAddress address, int port) {
        InetSocketAddress target = new InetSocketAddress(address, port);
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    void removeTarget(InetAddress address, int port) {
        targets.remove(new InetSocketAddress(address, port));
    }

    /**
     * Synchronized so each socket gets one reader thread, started on the first request.
     */
    public synchronized PushSourceStream getDataInputStream() {
        if (dataIn == null) {
            dataIn = new SockInputStream(dataSock);
            dataIn.start();
        }
        return dataIn;
    }

    /**
     * A new stream object per call; all of them share targets.
     */
    public OutputDataStream getDataOutputStream() {
        return new SockOutputStream(dataSock, 0);
    }

    public synchronized PushSourceStream getControlInputStream() {
        if (ctrlIn == null) {
            ctrlIn = new SockInputStream(ctrlSock);
            ctrlIn.start();
        }
        return ctrlIn;
    }

    public OutputDataStream getControlOutputStream() {
        return new SockOutputStream(ctrlSock, 1);
    }

    /** closes the sockets; the ports are free again on return (a socket closes when its reader has left receive) */
    public synchronized void close() {
        // Closing makes a blocking receive throw, so the reader's loop sees isClosed and ends.
        dataSock.close();
        ctrlSock.close();
        for (Thread reader : new Thread[]{dataIn, ctrlIn}) {
            // A reader closing its own adapter (from a transfer handler) would only wait out the
            // join.
            if (reader != null && reader != Thread.currentThread()) {
                try {
                    reader.join(1000);
                } catch (InterruptedException e) {
                    // Interrupted: stop waiting for the other readers.
                    break;
                }
            }
        }
    }

    /**
     * Buffer sizes apply to the data socket only.
     */
    public void setReceiveBufferSize(int size) throws IOException {
        dataSock.setReceiveBufferSize(size);
    }

    public int getReceiveBufferSize() {
        try {
            return dataSock.getReceiveBufferSize();
        } catch (IOException e) {
            return -1;
        }
    }

    public void setSendBufferSize(int size) throws IOException {
        dataSock.setSendBufferSize(size);
    }

    public int getSendBufferSize() {
        try {
            return dataSock.getSendBufferSize();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * A negative value lets RTPManager use its default RTCP share.
     */
    public double getRTCPBandwidthFraction() {
        return -1;
    }

    public double getRTCPSenderBandwidthFraction() {
        return -1;
    }

    /** sends each packet to every target (port + offset: 0 for RTP, 1 for RTCP) */
    private class SockOutputStream implements OutputDataStream {

        private final DatagramSocket sock;
        private final int offset;

        SockOutputStream(DatagramSocket sock, int offset) {
            this.sock = sock;
            this.offset = offset;
        }

        /**
         * A failed send to one target does not stop the others. The result is -1 only once the
         * socket is closed, otherwise len, even if some target failed or there is none.
         */
        public int write(byte[] data, int off, int len) {
            for (InetSocketAddress t : targets) {
                try {
                    sock.send(new DatagramPacket(data, off, len, t.getAddress(), t.getPort() + offset));
                } catch (IOException e) {
                    if (sock.isClosed()) {
                        return -1;
                    }
                }
            }
            return len;
        }
    }

    /** a thread receives the packets and hands each one to JMF, which reads it at once */
    private class SockInputStream extends Thread implements PushSourceStream {

        private final DatagramSocket sock;
        /**
         * 65536 bytes hold any UDP datagram.
         */
        private final DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        private SourceTransferHandler handler;

        SockInputStream(DatagramSocket sock) {
            super("RTP socket " + sock.getLocalPort());
            this.sock = sock;
            setDaemon(true);
        }

        public void run() {
            while (!sock.isClosed()) {
                try {
                    // receive shrinks the length to the last packet, so it is reset to the whole
                    // buffer each time.
                    packet.setLength(packet.getData().length);
                    sock.receive(packet);
                } catch (IOException e) {
                    // Errors on an open socket are skipped and receiving goes on.
                    continue;
                }
                // Read once, since setTransferHandler may change it from another thread.
                SourceTransferHandler h = handler;
                if (h != null) {
                    // transferData calls read on this thread, so the packet is copied before the
                    // next receive overwrites it.
                    h.transferData(this);
                }
            }
        }

        public int read(byte[] buffer, int offset, int length) {
            // A buffer shorter than the packet gets its first length bytes; the rest is lost.
            int n = Math.min(length, packet.getLength());
            System.arraycopy(packet.getData(), packet.getOffset(), buffer, offset, n);
            return n;
        }

        public int getMinimumTransferSize() {
            return 2 * 1024;
        }

        public void setTransferHandler(SourceTransferHandler transferHandler) {
            handler = transferHandler;
        }

        public ContentDescriptor getContentDescriptor() {
            return null;
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        /**
         * Never ends; close stops the thread instead.
         */
        public boolean endOfStream() {
            return false;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
