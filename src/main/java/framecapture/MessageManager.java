/*
 * Runs a TCP server that accepts peers and serves each connection on its own thread, which reads
 * one serialized object through a filtered ObjectInputStream. A ConnectionData object carries a
 * request string in wantsToCall that selects one of several paths: an incoming call (ring tone,
 * answer dialog, call panel setup), a "wiys" status query, a "thims" exchange of contact details
 * that updates a stored contact's state, or a "sendFile" file reception. A ContactGroup object
 * instead attaches the peer to a group chat window. Replies go back on the same socket through an
 * ObjectOutputStream created after the request is read. Three static Players (ring tone, new
 * message, received file) are built in the constructor and shared through static accessors, and
 * the static colCallPan collects call panels of accepted calls.
 */
package framecapture;

import framecapture.call.callHistory.CallHistory;
import framecapture.gui.AnswerCallGUI;
import framecapture.gui.CallPanel;
import framecapture.gui.ContactGroupGUI;
import framecapture.gui.ContactList;
import framecapture.gui.NotifyGUI;
import framecapture.gui.TransferFileGUI;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;
import framecapture.modele.ContactSocketForGroup;
import framecapture.modele.MessageHistory;

import java.awt.HeadlessException;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.swing.JOptionPane;

import tools.FileStreamReception;
import tools.GlobalFunctions;

/**
 * One instance binds the listening port and starts the accept loop from its constructor; the
 * nested listener classes use its server and serverPort fields.
 */
public class MessageManager {

    /**
     * Stays null when binding fails, and then no accept thread is started.
     */
    ServerSocket server = null;
    String info = "";
    /**
     * Set only after a successful bind, so it stays 0 on failure; it is later passed to doCall and
     * placed in the first group message as the local port.
     */
    int serverPort = 0;
    /**
     * Static, so it is shared by every instance and every handler thread; accepted call panels are
     * added here without duplicates.
     */
    private static Collection<CallPanel> colCallPan = new LinkedList<CallPanel>();

    @SuppressWarnings("empty-statement")
    public MessageManager(int Serverport) {
        try {
            // The ring tone comes from the configured audio file, turned into a "file:" locator
            // from its absolute path.
            pl = Manager.createPlayer(new MediaLocator("file:" + Main.getConf().getAudioFile().getAbsolutePath()));
        } catch (NoPlayerException ex) {
            JOptionPane.showMessageDialog(null, "No player. Un able to load call song.", "No player. ", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Un able to play the ring tone", "Un able to play the ring tone", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // The new-message and received-file sounds are fixed files in the framemusic folder
            // under DEFAULT_JAR_POSITION_FOLDER.
            plMessage = Manager.createPlayer(new MediaLocator("file:" + (new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "newmessage.mp3")).getAbsolutePath()));
        } catch (NoPlayerException ex) {
            JOptionPane.showMessageDialog(null, "No player. Un able to load message audio.", "No player. ", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Un able to play the ring tone", "Un able to play the ring tone", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            plReceivedFile = Manager.createPlayer(new MediaLocator("file:" + (new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "downloadended.wav")).getAbsolutePath()));
        } catch (NoPlayerException ex) {
            JOptionPane.showMessageDialog(null, "No player. Un able to load received file audio.", "No player. ", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Un able to play the ring tone", "Un able to play the ring tone", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // ServerSocket(port) binds the wildcard address; if the port is taken, the
            // BindException branch shows the localized PORT_IN_USE message with the port number.
            server = new ServerSocket(Serverport);
            GlobalFunctions.p("port initialised to: " + serverPort);
            serverPort = Serverport;
            // The accept loop runs on its own thread so the constructor returns straight after
            // binding.
            Thread th = new Thread(new AcceptAllConnections());
            th.start();
        } catch (BindException be) {
            be.printStackTrace();
            String msg = ResourceBundle.getBundle("framecapture/lang/idat").getString("PORT_IN_USE");
            JOptionPane.showMessageDialog(Main.getPrinframe(), msg + " port :" + Serverport, msg, JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Endless loop that hands each accepted socket to a new MySocketListener thread.
     */
    class AcceptAllConnections implements Runnable {

        public void run() {
            while (true) {
                synchronized (this) {
                    try {
                        // accept blocks until a peer connects; because every client gets its own
                        // thread, a slow handshake does not hold up the next accept.
                        MySocketListener client = new MySocketListener(server.accept());
                        Thread th = new Thread(client);
                        th.start();
                        // No reference to this Runnable is kept, so nothing in the shown code
                        // notifies it; the wait therefore pauses about one second after each
                        // handoff. Accept failures are logged and the loop goes on.
                        this.wait(1000);
                    } catch (IOException ex) {
                        Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (Exception ex) {
                        Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Serves a single connection; ino is opened in run and outo in whichever helper replies, and
     * both stay tied to this socket.
     */
    class MySocketListener implements Runnable {

        Socket client = null;
        BufferedReader in = null;
        BufferedWriter out = null;
        /**
         * Set only on the accepted-call path, so it is still null when the missed-call dialog uses
         * it as its parent.
         */
        CallPanel call = null;
        private ObjectInputStream ino;
        private ObjectOutputStream outo;

        MySocketListener(Socket client) {
            this.client = client;
        }

        /**
         * Declared synchronized so this.wait can be called; the whole exchange for one connection
         * runs in this thread.
         */
        public synchronized void run() {

            if (client != null) {
                String messagePort = "";
                String audioPort = "";
                String videoPort = "";
                String foreignAudioport = "";
                String foreignVideoport = "";
                String foreignMessageport = "";
                String wantsToCall = "";
                String clientPort = "";
                String name = "";
                try {
                    GlobalFunctions.p("started run");
                    
                    InputStream im = client.getInputStream();
                    try {
                        // Pauses half a second before building the ObjectInputStream, whose
                        // constructor blocks while it reads the stream header the peer sends.
                        this.wait(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    ino = new ObjectInputStream(im);
                    // The filter must be set before the first readObject, as ObjectInputStream
                    // rejects a filter once reading has started; every object read from this
                    // stream, including the later reads in receiveGroupInfos, is checked by
                    // MESSAGE_FILTER.
                    ino.setObjectInputFilter(GlobalFunctions.MESSAGE_FILTER);
                    Object obt = ino.readObject();

                    // A ConnectionData request goes to connectionDataObjectReceived and a
                    // ContactGroup to receiveGroupInfos; any other object ends the thread with no
                    // reply.
                    if (obt instanceof ConnectionData) {
                        if (!connectionDataObjectReceived(obt)) {
                            return;
                        }

                    } else if (obt instanceof ContactGroup) {
                        receiveGroupInfos(obt);
                    }  else {
                        return;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();

                    Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();

                    Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
        }
        /**
         * -100 means the call has not been answered yet; the ring-tone thread keeps ringing only
         * while it holds that value.
         */
        int answer = -100;

        /**
         * Picks a path by testing wantsToCall for "call", "wiys", "thims" and "sendFile" in that
         * order, so the first match wins. The "call" and "wiys" paths fall through and return
         * false. "thims" returns true unless updating the matched contact throws. "sendFile"
         * returns true. run only uses the result to return early.
         */
        public boolean connectionDataObjectReceived(Object obt) throws NumberFormatException, IOException, HeadlessException {

            ConnectionData cdt = (ConnectionData) obt;
            GlobalFunctions.p("initialised buffer reader");

            // Display name is the contact name and surname joined by one space.
            String name = cdt.getContact().getContactName() + " " + cdt.getContact().getSurname();

            GlobalFunctions.p("received name:" + name);

            // The port fields are reused per request: for "sendFile", foreignAudioport carries the
            // file name, foreignVideoport an int handed to FileStreamReception and
            // foreignMessageport a group id; for "thims", foreignAudioport carries the sender's
            // state as an integer.
            String foreignAudioport = cdt.getForeignAudioport();

            GlobalFunctions.p("recieved foriegn audio port:" + foreignAudioport);

            String foreignVideoport = cdt.getForeignVideoport();
            GlobalFunctions.p("recieved foriegn video port:" + foreignVideoport);

            String foreignMessageport = cdt.getForeignMessageport();

            GlobalFunctions.p("recieved foreign message port:" + foreignMessageport);

            String audioPort = cdt.getAudioPort();

            GlobalFunctions.p("recieved my audio port:" + audioPort);

            String messagePort = cdt.getMessagePort();
            GlobalFunctions.p("recieved my message Port " + messagePort);

            String videoPort = cdt.getVideoPort();
            GlobalFunctions.p("recieved  video port " + videoPort);

            String clientPort = cdt.getClientPort();
            GlobalFunctions.p("recieved client message port " + clientPort);

            String wantsToCall = cdt.getWantsToCall();
            GlobalFunctions.p("recieved for " + wantsToCall);

            Contact cnt = null;

            // File requests get zero ports because their port fields hold file data, not ports.
            if (wantsToCall.contains("sendFile")) {
                cnt = new Contact(name, " _", "000000", "@", "@", client.getInetAddress().getHostAddress(), 0, 0, 0, false, client.getInetAddress().getHostName());
            } else {
                cnt = new Contact(name, " _", "000000", "@", "@", client.getInetAddress().getHostAddress(), foreignAudioport, foreignVideoport, foreignMessageport, false, client.getInetAddress().getHostName());
            }
            // Stores the server socket's bound address, which is the wildcard address since the
            // constructor binds by port alone.
            cnt.setMyNetworkCardIp(server.getInetAddress().getHostAddress());

            int cpt = 0;

            // Opened for every ConnectionData request before any branch writes; it is buffered, so
            // each reply is followed by flush.
            outo = new ObjectOutputStream(new BufferedOutputStream(client.getOutputStream()));

            // Incoming call: find or add the caller, ring and ask the user if needed, then reply
            // with a refusal or the accepted media.
            if (wantsToCall.contains("call")) {
                //if the caller is already in the list, update its details
                for (Contact ct : Main.getPrinframe().getCl().getListeContact()) {
                    if (ct == null) {
                        continue;
                    }

                    if (ct.getIpAdresse().trim().equals(client.getInetAddress().getHostAddress()))
                    {
                        cpt++;
                        try {
                            ct.setName(name);
                            ct.setAudioPort(cnt.getAudioPort());
                            ct.setVideoPort(cnt.getVideoPort());
                    ct.setMessagePort(cnt.getMessagePort());
                            ct.setUseLocalName(false);
                            cnt = ct;
                            cnt.setCallPanel_(ct.getCallPanel());

                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                }
                // An unknown caller is added to the contact list as AVAILABLE.
                if (cpt == 0) {
                    try {
                        cnt.setState(Contact.AVAILABLE);
                    } //he'll be online on accepting the call
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    Main.getPrinframe().getCl().addConctact(cnt); //add contact to list and the call begins
                }

                // Each receive flag is true only when the request has both the chat marker and the
                // matching receive marker; for example, a request with the audio chat string but
                // no audio receive string still asks the user, with audioReceive false.
                boolean audioReceive = wantsToCall.contains(MyConfigurations.getAudioChatString()) && wantsToCall.contains(MyConfigurations.getAudioReceiveString());
                boolean videoReceive = wantsToCall.contains(MyConfigurations.getVideoChatString()) && wantsToCall.contains(MyConfigurations.getVideoReceiveString());
                //a call by audio or video is answered by the user, even when the caller receives nothing
                boolean askUser = wantsToCall.contains(MyConfigurations.getAudioChatString()) || wantsToCall.contains(MyConfigurations.getVideoChatString());

                // Reset before ringing so the watcher thread sees an unanswered call.
                answer = -100;

                if (askUser) {

                    getPl().start();

                    // Checks the player once a second, at most 60 times, while answer is still
                    // -100, and rebuilds it when it is not Started, Realizing or Prefetching, so a
                    // finished tone plays again.
                    Thread th = new Thread() {

                        @Override
                        public void run() {
                            //restart the ring tone if it has stopped, for up to 60 seconds
                            int cmp = 60;
                            while (answer == -100 && cmp-- > 0) {
                                try {

                                    if (getPl().getState() != Player.Started && getPl().getState() != Player.Realizing && getPl().getState() != Player.Prefetching) {
                                        getPl().stop();
                                        // Replaces the static pl, so the later getPl().stop calls
                                        // act on the newest player.
                                        pl = Manager.createPlayer(new MediaLocator("file:" + Main.getConf().getAudioFile().getAbsolutePath()));

                                        getPl().start();
                                        GlobalFunctions.p("Restarting");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Thread.currentThread().sleep(1000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    };

                    th.start();

                    GlobalFunctions.p("player started..");

                    // Blocks on the answer dialog. From the branches below: 0 accepts; 1 declines
                    // quietly; any other value is a missed call. When askUser is false, answer
                    // stays -100 and the call is accepted without a dialog.
                    answer = new AnswerCallGUI(Main.getPrinframe(), true, cnt).showCallGUI(60);

                }

                if (answer != 0 && answer != -100) {
                    if (answer != 1) {
                        CallHistory ms = new CallHistory();
                        try {
                            getPl().stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Logs the missed call in CallHistory before the notice is shown.
                        ms.add(MyConfigurations.me, cnt, new Date(0), CallHistory.MissedCallType);
                        String msg = GlobalFunctions.getAppBundle().getString("MISSED_CALL_MESSAGE");
                        Date dt = new Date();
                        JOptionPane.showMessageDialog(call, msg + ": " + cnt.getContactName() + ", " + dt.toLocaleString(), msg + ", " + dt.toLocaleString(), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        try {
                            getPl().stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // "p" is the reply for both a declined and a missed call.
                    outo.writeObject("p");
                    outo.flush();
                } else {
                    //accepted call

                    String audioVideoOption = "a";
                    // Builds the acceptance reply from local settings: with audio enabled and
                    // video disabled it is "a;" plus the audio receive string, ended by CRLF.
                    audioVideoOption += Main.getConf().getIsAudioEnabled() == true ? ";" + MyConfigurations.getAudioReceiveString() : "";
                    audioVideoOption += Main.getConf().getIsVideoEnabled() == true ? ";" + MyConfigurations.getVideoReceiveString() : "";
                    outo.writeObject(audioVideoOption + "\r\n");
                    outo.flush();

                    try {
                        getPl().stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reuses an open call panel whose contact has the caller's IP; the loop does
                    // not break, so the last match wins.
                    for (CallPanel calls : ContactList.getColCallPanel()) {
                        if (calls == null) {
                            continue;
                        }

                        if (calls.getContactToCal().getIpAdresse().trim().equals(client.getInetAddress().getHostAddress())) {
                            call = calls;
                        }
                    }

                    if (call == null) //no call panel for this caller yet
                    {
                        call = cnt.getInitCallPanel();
                    }
                    //configure ports
                    call.setMyAudioPort(Integer.parseInt(audioPort));
                    call.setMyMessagePort(Integer.parseInt(messagePort));
                    call.setMyVideoPort(Integer.parseInt(videoPort));
                    call.setContactToCal(cnt);

                    // Prefixes the window title with the contact name only once, however many
                    // calls reuse the panel.
                    if (call.getFcFrame().getTitle().contains(cnt.getContactName()) == false) {
                        call.getFcFrame().setTitle(cnt.getContactName() + " - " + call.getFcFrame().getTitle());
                    }

                    cnt.setCallPanel_(call);
                    int io = 0;
                    try {

                        io = Integer.parseInt(clientPort);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //set window position
                    call.getFcFrame().setLocationRelativeTo(null);

                    call.getFcFrame().pack();

                    //show call window now
                    if (askUser) {
                        // A request with neither audio nor video chat sets up the call without
                        // showing the window.
                        call.getFcFrame().setVisible(true);
                    }

                    // We send a medium only when local config enables it and the caller asked for
                    // that chat.
                    boolean audioTransmit = Main.getConf().getIsAudioEnabled() && wantsToCall.contains(MyConfigurations.getAudioChatString());
                    boolean videoTransmit = Main.getConf().getIsVideoEnabled() && wantsToCall.contains(MyConfigurations.getVideoChatString());

                    // The first two flags come from the caller's receive markers alone, the next
                    // two from the combined chat and receive checks above, and the last two from
                    // our transmit checks.
                    cnt.doCall(wantsToCall.contains(MyConfigurations.getAudioReceiveString()), wantsToCall.contains(MyConfigurations.getVideoReceiveString()), audioReceive, videoReceive, audioTransmit, videoTransmit, serverPort); //start call
                    call.getFcFrame().pack();

                    //show call panel
                    if (askUser) {
                        call.getFcFrame().setVisible(true);
                    }
                    // The accepted panel is registered in this class's collection and in the
                    // contact list's collection, each without duplicates.
                    if (colCallPan.contains(call) == false) {
                        colCallPan.add(call);
                    }

                    if (Main.getPrinframe().getCl().getColCallPanel().contains(call) == false) {
                        Main.getPrinframe().getCl().getColCallPanel().add(call);
                    }
                }
                // The ring tone is stopped whatever the outcome.
                try {
                    getPl().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (wantsToCall.contains("wiys")) {

                // "wiys" gets our current status back as a string.
                outo.writeObject("" + Main.getConf().getStatus());
                GlobalFunctions.p("statuMain" + Main.getConf().getStatus());
                outo.flush();

            } else if (wantsToCall.contains("thims")) {

                // "thims" first refreshes our own contact from current settings and sends it, then
                // updates the stored contact that matches by IP or unique id.
                Main.getConf().loadContactFromCurrentValues();
                outo.writeObject(Main.getConf().me);
                GlobalFunctions.p("statuMain" + Main.getConf().getStatus());
                outo.flush();

                cpt = 0;
                for (Contact ct : Main.getPrinframe().getCl().getListeContact()) {
                    if (ct == null) {
                        continue;
                    }

                    if (ct.getIpAdresse().trim().equals(client.getInetAddress().getHostAddress()) || cdt.getContact().getUniqueId().equals(ct.getUniqueId())) {
                        cpt++;
                        try {
                            // The sender's new state is parsed from foreignAudioport and compared
                            // with the stored one before it is overwritten.
                            int st = Integer.parseInt(foreignAudioport);
                            int st_ = ct.getState();

                            ct.setState(Integer.parseInt(foreignAudioport));

                            ct.setName(cdt.getContact().getContactName());
                            ct.setSurname(cdt.getContact().getSurname());
                            ct.setUniqueId(cdt.getContact().getUniqueId());

                            GlobalFunctions.p(st + "(-)" + st_ + "--" + 1);

                            //notify when the contact comes online
                            if (st_ != st) {

                                if (st == Contact.AVAILABLE) {
                                    ResourceBundle bundle = java.util.ResourceBundle.getBundle("framecapture/lang/idat");
                                    String text = st == Contact.OFFLINE ? bundle.getString("stathorligne") : st == Contact.AVAILABLE ? bundle.getString("statEnligne") : st == Contact.OCCUPIED ? bundle.getString("statOccupe") : (st == Contact.AWAY ? bundle.getString("stateabsent") : bundle.getString("stathorligne"));
                                    if (ct.getCallPanel() != null) {
                                        NotifyGUI ntGUI = new NotifyGUI(ct.getCallPanel().getFcFrame(), " - State change " + ct.getContactName(), " " + ct.getContactName() + "  " + bundle.getString("is") + "  " + text);
                                        ntGUI.prompt(-1);
                                    }
                                }
                            }

                            if (ct.getCallPanel() != null) {
                                ct.getCallPanel().updateContactStatus();
                            }

                            GlobalFunctions.p("Status updated:" + ct.getState());
                            // Returns right after the first matching contact, so later contacts
                            // are not updated and the save step at the end is not reached on this
                            // path.
                            return true;

                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;

                        }
                    }
                }
                if (cpt == 0) //not found
                {
                    return true;
                }

            } else if (wantsToCall.contains("sendFile")) {
                // "sendFile" is accepted with "ok" before the file data is read from the same
                // socket.
                outo.writeObject("ok");
                outo.flush();
                out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
                GlobalFunctions.p("ok printed-validating reception of file: " + foreignAudioport + " foreign message port" + foreignMessageport);

                cpt = 0;
                Contact sender = null;
                // The sender is the last stored contact with the peer's IP, as the loop does not
                // break.
                for (Contact ct : Main.getPrinframe().getCl().getListeContact()) {
                    if (ct == null) {
                        continue;
                    }

                    if (ct.getIpAdresse().trim().equals(client.getInetAddress().getHostAddress())) {
                        cpt++;
                        try {
                            sender = ct;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ContactGroup cg = null;
                // An empty or "0" foreignMessageport means the file is not for a group.
                if (foreignMessageport != null && !foreignMessageport.isEmpty() && !foreignMessageport.equals("0")) {
                    for (Contact cnti : Main.getPrinframe().getCl().getListeContact()) {

                        if (cnti == null) {
                            continue;
                        }
                        if (cnti instanceof ContactGroup) {
                            ContactGroup cntg = (ContactGroup) cnti;

                            if (foreignMessageport.trim().equals(cntg.getId())) {
                                cg = cntg;
                                GlobalFunctions.p("contact group found");
                                break;
                            } else {
                                GlobalFunctions.p("going through a gui" + cntg.getId());
                            }
                        }
                    }
                }

                ContactGroupGUI cgui = null;
                if (foreignMessageport != null && !foreignMessageport.isEmpty() && !foreignMessageport.equals("0")) {
                    // An open group window with the same id overrides the group found above and
                    // supplies the window that FileStreamReception reports to.
                    for (ContactGroupGUI cnti : ContactGroup.getColContactGroupGUI()) {

                        if (cnti == null) {
                            continue;
                        }

                        ContactGroup cntg = cnti.getCgc().getCntGrp();

                        if (foreignMessageport.trim().equals(cntg.getId())) {
                            cg = cntg;
                            cgui = cnti;
                            GlobalFunctions.p("contact group gui found");
                            break;
                        } else {
                            GlobalFunctions.p("going through a gui" + cntg.getId());
                        }

                    }
                }

                // When no stored contact matches but a group window does, the contact from the
                // request is used as the sender.
                if (sender == null && cgui != null) {
                    sender = cdt.getContact();
                }

                // trim drops the trailing space, so name "Ann" with an empty surname gives "Ann".
                String cntname = (cdt.getContact().getContactName() + " " + cdt.getContact().getSurname() + " ").trim();

                TransferFileGUI tg = new TransferFileGUI();

                tg.getLblTitle().setText("Receiving File  : " + foreignAudioport + " from " + cntname);
                tg.pack();
                tg.setVisible(true);
                //the sender's name and file name are kept inside the storage folder
                String dossier = cntname.replace('/', '_').replace('\\', '_').replace("..", "_");
                new File(Main.getConf().getStorageDoc().getAbsolutePath() + File.separator + "" + dossier + File.separator).mkdir();
                // The target is storage/folder/<current millis>_<base name>, where File.getName
                // drops any directory part of the sent name; FileStreamReception then reads this
                // socket's input stream on its own thread.
                FileStreamReception recp = new FileStreamReception(new File(Main.getConf().getStorageDoc().getAbsolutePath() + File.separator + "" + dossier + File.separator + (new Date().getTime()) + "_" + new File(foreignAudioport).getName()), foreignAudioport, client.getInputStream(), Integer.parseInt(foreignVideoport), tg, sender, cgui);
                recp.start();
                if (out != null) {
                    out.flush();
                }
                if (outo != null) {
                    out.flush();
                }
                return true;
            }

            if (cpt > 0) {
                Main.getPrinframe().getCl().saveContacts(MyConfigurations.getContactFileList());
            }
            return false;

        }

        /**
         * After the ContactGroup, the peer may send its own Contact as a second object; if that
         * read fails with an unknown class, the sender is instead looked up among the participants
         * by IP.
         */
        public void receiveGroupInfos(Object obt) throws IOException {
            Contact sender = null;
            try {
                Object obj = ino.readObject();
                if (obj instanceof Contact) {
                    sender = (Contact) obj;
                }
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
            }

            boolean exists = false;
            ContactGroup cg = (ContactGroup) obt;

            GlobalFunctions.p("received participants" + cg.getParticipants());

            // Renames the stored group that equals the received one.
            for (Contact ct : Main.getPrinframe().getCl().getListeContact()) {
                if (ct == null) {
                    continue;
                }
                if (ct instanceof ContactGroup) {
                    if (ct.equals(cg)) {
                        ContactGroup ctg = (ContactGroup) ct;
                        try {
                            ctg.setGroupName(cg.getGroupName());
                        } catch (PropertyVetoException ex) {
                            Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        exists = true;
                        break;
                    }
                }
            }

            boolean guiExists = false;
            ContactGroupGUI cgGUI = null;
            // A window matches by group equality or by the same id; when none matches, a new one
            // is made and registered.
            for (ContactGroupGUI cgGui : ContactGroup.getColContactGroupGUI()) {
                if (cgGui == null) {
                    continue;
                }
                if (cgGui.getCgc().getCntGrp().equals(cg)) {
                    guiExists = true;
                    cgGUI = cgGui;
                    break;
                } else {
                    if (cgGui.getCgc().getCntGrp().getId().equals(cg.getId())) {
                        guiExists = true;
                        cgGUI = cgGui;
                        break;
                    }
                }

            }

            if (guiExists == false) {
                cgGUI = new ContactGroupGUI(cg);
                ContactGroup.getColContactGroupGUI().add(cgGUI);
            }

            // Created here because run opens no output stream for group requests.
            outo = new ObjectOutputStream(new BufferedOutputStream(client.getOutputStream()));

            // send an initial message to the group member
            MessageHistory ms = new MessageHistory("<!--initialised-->", new Date(), serverPort);
            outo.writeObject(ms);
            outo.flush();

            // Without a received sender, the participant with the peer's IP is used (last match
            // wins), or else a blank Contact.
            if (sender == null) {
                for (Contact cnt : cg.getParticipants()) {
                    if (cnt == null) {
                        continue;
                    }
                    if (cnt.getIpAdresse().trim().equals(client.getInetAddress().getHostAddress())) {
                        sender = cnt;
                    }
                }
                if (sender == null) { //a host that is not among the participants
                    sender = new Contact();
                }
            }

            Contact currentContact = null;
            // The stored contact equal to the sender takes its state, name, surname and the peer's
            // IP.
            for (Contact cnt : Main.getPrinframe().getCl().getListeContact()) {
                if (cnt == null) {
                    continue;
                }
                if (sender.equals(cnt)) {
                    cnt.setState(sender.getState());
                    cnt.setName(sender.getName());
                    cnt.setSurname(sender.getSurname());
                    cnt.setIpAdresse(client.getInetAddress().getHostAddress());
                    currentContact = cnt;
                    break;
                }
            }

            sender.setIpAdresse(client.getInetAddress().getHostAddress());

            // Both streams and the socket go to the group controller, which continues the group
            // conversation on this connection; an unknown sender gets a fresh
            // PropertyChangeSupport first.
            ContactSocketForGroup csfg;
            if (currentContact != null) {
                csfg = new ContactSocketForGroup(currentContact, outo, ino, client, cgGUI.getCgc());
            } else {
                sender.setPropertyChangeSupport(new PropertyChangeSupport(sender));
                sender.setIpAdresse(client.getInetAddress().getHostAddress());
                csfg = new ContactSocketForGroup(sender, outo, ino, client, cgGUI.getCgc());
            }
            cgGUI.getCgc().addContactSocketForGroup(csfg, true);

        }

    }

    /**
     * @return the colCallPan
     */
    public static Collection<CallPanel> getColCallPan() {
        return colCallPan;
    }

    /**
     * Starts a manager on port 1024; the constructor reads Main.getConf(), so that configuration
     * must be available.
     */
    public static void main(String[] args) {

        MessageManager ms = new MessageManager(1024);
    }

    /**
     * @return the pl
     */
    public static Player getPl() {
        return pl;
    }
    public static void setPl(Player aPl) {
        pl = aPl;
    }
    private static Player pl;
    private static Player plMessage;
    /**
     * @return the plMessage
     */
    public static synchronized Player getPlMessage() {
        return plMessage;
    }
    /**
     * @return the plReceivedFile
     */
    public static Player getPlReceivedFile() {
        // Received-file sound player, built once in the constructor; null if creating it failed.
        return plReceivedFile;
    }
    private static Player plReceivedFile;
}
