/*
 * Keeps one peer link for a group conversation. It opens a socket to a contact's address at the
 * configured server port and sends the group and the local contact as a handshake. After that,
 * MessageHistory objects flow both ways over object streams. A background thread started by
 * startReception reads incoming objects and hands each through receiveMessage to the group
 * controller. sendMessage and selectAndSendFile call connect first, which builds a new socket only
 * when the current socket or a stream is missing or closed; after a "Connection reset" they drop
 * the socket, reconnect and retry.
 */
package framecapture.modele;

import framecapture.ClientMessageSocket;
import framecapture.ContactGroupController;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.gui.TransferFileGUI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.FileStreamTransfer;
import tools.GlobalFunctions;

public class ContactSocketForGroup
{

    private Contact cnt;
    private Socket skt;
    private ContactGroupController cgc;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    /**
     * Wraps a connection set up elsewhere. in is assigned before startReception runs, because the
     * reader thread reads from it straight away.
     */
    public ContactSocketForGroup(Contact cnt, ObjectOutputStream out, ObjectInputStream in, Socket skt, ContactGroupController cgc)
    {
        this.cnt = cnt;
        this.skt = skt;
        this.cgc = cgc;
        this.in = in;
        this.out = out;
        startReception();
        GlobalFunctions.p("in stream created in constructor for " + cnt.getContactName());
    }

    /**
     * Leaves the socket and both streams null, so the first connect() call opens them.
     */
    public ContactSocketForGroup(Contact cnt, ContactGroupController cgc)
    {
        this.cgc = cgc;
        this.cnt = cnt;
    }

    /**
     * Returns false when connecting or writing fails. On a reset it closes and clears the socket
     * and, if connect succeeds, calls itself again, so each further reset repeats the same cycle.
     */
    public boolean sendMessage(MessageHistory message)
    {
        GlobalFunctions.p("Starting to send text");
            try
            {
                if (!connect())
                {
                    return false;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            GlobalFunctions.p("Connection successfull");
            try
            {
                out.writeObject(message);
                // The object stream sits on a BufferedOutputStream, so without flush the message
                // could stay in the buffer instead of reaching the peer.
                out.flush();
            } catch (SocketException se)
            {
                if (se.getMessage().contains("Connection reset"))
                {
                    try
                    {
                        if (getSkt() != null)
                        {
                            getSkt().close();
                        }
                        // A null socket makes connect() take its reconnect branch even though the
                        // old streams are still set.
                        setSkt(null);
                        if (connect())
                        {
                            return sendMessage(message);
                        }
                    } catch (IOException ex)
                    {
                        Logger.getLogger(ContactSocketForGroup.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                se.printStackTrace();
                return false;
            } catch (IOException ex)
            {
                Logger.getLogger(ContactSocketForGroup.class.getName()).log(Level.SEVERE, null, ex);
                ex.printStackTrace();
                return false;
            }
        return true;
    }

    /**
     * Returns true at once when a socket is open and both streams exist. Otherwise it connects
     * with a 4000 ms timeout, writes the group and then MyConfigurations.me, and only then builds
     * the input stream and starts a reader. Any exception is printed and reported as false.
     */
    public boolean connect()
    {
        if (getSkt() == null || (getSkt() != null && getSkt().isClosed()) || in == null || out == null)
        {
            try
            {
                if (System.getSecurityManager() != null)
                {
                    System.getSecurityManager().checkConnect(getCnt().getIpAdresse(), Main.getConf().getServerPort());
                }
                setSkt(new Socket());
                getSkt().connect(new InetSocketAddress(getCnt().getIpAdresse(), Main.getConf().getServerPort()), 4000);
                GlobalFunctions.p("creating out stream for " + skt.getInetAddress().getHostAddress() + " participants " + cgc.getCntGrp().getParticipants());
                Main.getConf().loadContactFromCurrentValues();
                GlobalFunctions.p("creating out stream for " + skt.getInetAddress().getHostAddress() + " participants " + cgc.getCntGrp().getParticipants());
                // The output stream is built before the input stream because an ObjectInputStream
                // constructor blocks until it reads the peer's stream header; building them in the
                // other order on both ends could leave each side waiting.
                out = new ObjectOutputStream(new BufferedOutputStream(getSkt().getOutputStream()));
                GlobalFunctions.p("creating out stream for " + skt.getInetAddress().getHostAddress() + " participants " + cgc.getCntGrp().getParticipants());
                // The handshake order is the group object first, then the local contact.
                out.writeObject(cgc.getCntGrp());
                out.flush();
                Main.getConf().loadContactFromCurrentValues();
                out.writeObject(MyConfigurations.me);
                out.flush();
                GlobalFunctions.p("out stream created");
                GlobalFunctions.p("Creating in stream for IP" + cnt.getIpAdresse());
                in = new ObjectInputStream(new BufferedInputStream(getSkt().getInputStream()));
                // Every object deserialized from this peer passes through
                // GlobalFunctions.MESSAGE_FILTER, which can reject a class before it is built.
                in.setObjectInputFilter(GlobalFunctions.MESSAGE_FILTER);
                GlobalFunctions.p("in stream created");
                // Each successful reconnect starts a new reader thread for the new streams.
                startReception();
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the message when there is no controller or no group window. Otherwise it marks the
     * message as received, sets this link's contact as sender and passes the message on together
     * with this object.
     */
    public void receiveMessage(MessageHistory message)
    {
        if (cgc != null)
        {
            if (cgc.getCntGrpGUI() != null)
            {
                if (message.getMessage() != null && message.getMessage().contains("<!--initialised-->"))
                {//this is the first message received from the peer. just skip it
                    GlobalFunctions.p("initialised messge received " + cgc.getCntGrp().getGroupName());
                    return;
                }
                message.setType(MessageHistory.RECEIVING_MESSAGE_TYPE);
                message.setSender(cnt);
                cgc.receiveMessage(message, cnt, this);
            }
        }
    }

    /**
     * Each file gets its own side connection through ClientMessageSocket, and the file is streamed
     * only when the reply contains "ok". The result of connect() is not checked here, and a null
     * client ends the whole loop, not just the current file.
     */
    public void selectAndSendFile(File[] filesToSend)
    {
        connect();
        for (File fileToSend : filesToSend)
        {
            try
            {
                MyConfigurations infos = Main.getConf();
                // The fields in order are the local name, the file name, the size in bytes as
                // text, the group id, four "0" fields and the command "sendFile".
                String myInfos[] =
                {
                    infos.getName(), fileToSend.getName(), fileToSend.length() + "", cgc.getCntGrp().getId(), "0", "0", "0", "0", "sendFile"
                };
                ClientMessageSocket msg = new ClientMessageSocket(cnt.getIpAdresse(), Main.getConf().getServerPort(), myInfos, 10);
                if (msg.getClient() == null)
                {
                    return;
                }
                try
                {
                    String result = msg.getResult();
                    msg.getClient().getOutputStream().flush();
                    // A file whose reply lacks "ok" is skipped without notice and the loop moves
                    // on.
                    if (result.contains("ok"))
                    {
                        TransferFileGUI tr = new TransferFileGUI();
                        tr.getLblTitle().setText(tr.getLblTitle().getText() + " - " + fileToSend.getName() + "->" + cnt.getContactName());
                        tr.pack();
                        // start() runs the transfer on its own thread, so the loop goes on to the
                        // next file without waiting; the window is handed to the transfer.
                        FileStreamTransfer fsr = new FileStreamTransfer(fileToSend, msg.getClient().getOutputStream(), tr, cnt, cgc.getCntGrp());
                        fsr.start();
                        tr.setVisible(true);
                    }
                } catch (SocketException se)
                {
                    se.printStackTrace();
                    if (se.getMessage().contains("Connection reset"))
                    {
                        try
                        {
                            if (getSkt() != null)
                            {
                                getSkt().close();
                            }
                            setSkt(null);
                            if (connect())
                            {
                                //the files before this one were sent
                                selectAndSendFile(Arrays.copyOfRange(filesToSend, Arrays.asList(filesToSend).indexOf(fileToSend), filesToSend.length));
                            }
                        } catch (IOException ex)
                        {
                            Logger.getLogger(ContactSocketForGroup.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // When the reconnect worked, the recursive call has already handled the
                        // remaining files, starting with this one, so the loop stops here to avoid
                        // sending them twice.
                        break;
                    }
                } catch (Exception ei)
                {
                    ei.printStackTrace();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public Contact getCnt()
    {
        return cnt;
    }

    public void setCnt(Contact cnt)
    {
        this.cnt = cnt;
    }

    public Socket getSkt()
    {
        return skt;
    }

    public void setSkt(Socket skt)
    {
        this.skt = skt;
    }

    /**
     * Starts a thread that loops while the socket is open and passes each object it reads to
     * receiveMessage. A corrupted stream closes everything and reconnects. A socket error or end
     * of stream ends the thread, and other errors wait 100 ms and then read again.
     */
    public void startReception()
    {
        Thread waitMessages = new Thread()
        {

            @Override
            public synchronized void run()
            {
                try
                {
                    GlobalFunctions.p("finished setting. waiting for objects");
                    while (getSkt() != null && !skt.isClosed())
                    {
                        MessageHistory ms = null;
                        try
                        {
                            // Any object that is not a MessageHistory makes the cast throw
                            // ClassCastException, which lands in the generic catch below.
                            while ((ms = (MessageHistory) in.readObject()) != null && !skt.isClosed())
                            {
                                GlobalFunctions.p("message" + ms.getMessage());
                                if (ms instanceof MessageHistory)
                                {
                                    receiveMessage(ms);
                                }
                            }
                        } catch (StreamCorruptedException se)
                        {
                            try
                            {
                                in.close();
                                out.close();
                                skt.close();
                            } catch (IOException iOException)
                            {
                                iOException.printStackTrace();
                            }
                            try
                            {
                                skt.close();
                            } catch (IOException iOException)
                            {
                                iOException.printStackTrace();
                            }
                            // connect() sees the closed socket, opens a new one and starts another
                            // reader, so this thread returns.
                            connect();
                            return;
                        } catch (SocketException se)
                        {
                            //connection broken
                            return;
                        } catch (EOFException eof)
                        {
                            //the peer closed the connection: the next message connects again
                            skt.close();
                            return;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            //in case we get ClassNotFoundException when stream may be corrupted
                            try
                            {
                                currentThread().sleep(100);
                            } catch (InterruptedException ex)
                            {
                                Logger.getLogger(ContactSocketForGroup.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        try
                        {
                            // There is a 50 ms pause each time the inner read loop ends without an
                            // exception.
                            currentThread().sleep(50);
                        } catch (InterruptedException ex)
                        {
                            Logger.getLogger(ContactSocketForGroup.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    Logger.getLogger(ContactSocketForGroup.class
                            .getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        GlobalFunctions.p("starting thread");
        waitMessages.start();
        GlobalFunctions.p("Thread started");
    }
}
