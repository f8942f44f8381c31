/*
 * Places an outgoing call to a contact on its own thread. With validation required, run either
 * reuses a chat panel that is already live, or probes the contact's server port, sends a call
 * request carrying local and next ports plus media flags, and opens the call window or shows an
 * error according to the reply. Without validation it skips the request and builds a new call
 * panel at once. defineCallPanel runs first in run, so that the contact is linked to any
 * registered panel with the same IP address; panels are registered in the static collection on
 * ContactList.
 */
package framecapture.gui;

import framecapture.ClientMessageSocket;
import framecapture.InterfaceModif.FCFrame;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.modele.Contact;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import tools.GlobalFunctions;

/**
 * This class handles and does all operation related to making call with
 * specified contact
 */
public class Call implements Runnable {

    /**
     * the contact we are calling
     */
    Contact ctc = null;
    /**
     * to indicate whether the contact to call will be requested if available
     */
    boolean requiresValidation = true;
    /**
     * indicates whether an audio call is requested
     */
    private boolean audiocall = false;
    /**
     * indicates whether a video call is requested
     */
    private boolean videocall = false;
    /**
     * the call waiting frame
     */
    FCFrame frameAttente = null;
    /**
     * Used only when no validation is required, to supply getThis() to the new CallPanel.
     */
    private final ContactList contactList;

    /**
     *
     * @param ctc the contact to call
     * @param requiresValidation whether the contact has to accept the call
     * @param audiocall whether an audio call is requested
     * @param videocall whether a video call is requested
     * @param contactList the owning contact list
     */
    public Call(Contact ctc, boolean requiresValidation, boolean audiocall, boolean videocall, ContactList contactList) {
        this.contactList = contactList;
        this.ctc = ctc;
        this.requiresValidation = requiresValidation;
        this.audiocall = audiocall;
        this.videocall = videocall;
        // Built once for each Call with a loading form for ctc; run packs and centres it before
        // showing it.
        frameAttente = new FCFrame();
        frameAttente.getContentPane().add(new framecapture.gui.CallLoadingForm(ctc));
    }

    /**
     *
     * @return true if connection succeeds and false otherwise
     */
    public boolean testConnection() {
        // Opens a plain TCP connection to the contact's IP on the configured server port with a
        // 1000 ms timeout, then closes it straight away. Any exception, such as a timeout, a
        // refused connection or a SecurityManager refusal, gives false.
        try {
            if (System.getSecurityManager() != null) {
                System.getSecurityManager().checkConnect(ctc.getIpAdresse(), Main.getConf().getServerPort());
            }
            Socket socketContact = new Socket();
            socketContact.connect(new InetSocketAddress(ctc.getIpAdresse(), Main.getConf().getServerPort()), 1000);
            if (System.getSecurityManager() != null) {
                System.getSecurityManager().checkConnect(ctc.getIpAdresse(), Main.getConf().getServerPort());
            }
            socketContact.close();
        } catch (Exception eio) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized void run() {
        if (ctc != null) {
            // Must come before the checks below so that ctc.getCallPanel() can return a panel
            // found in the collection.
            defineCallPanel();
            if (requiresValidation) {
                // Reuse needs a panel, a launched chat and an open socket. An audio-only request
                // recalls for audio, any video request recalls for video, and no media just shows
                // the panel; all three cases return, so the request below is never sent.
                if (ctc.getCallPanel() != null && ctc.getCallPanel().isChatLunched() && !ctc.getCallPanel().getCmg().getSocketContact().isClosed()) {
                    //a chat with this contact is already running, so reuse it
                    if (audiocall && !videocall) {
                        ctc.getCallPanel().setVisible(true);
                        ctc.getCallPanel().recallByMessageForAudio();
                        return;
                    } else if (videocall) {
                        ctc.getCallPanel().setVisible(true);
                        ctc.getCallPanel().recallByMessageForVideo();
                        return;
                    } else if (!audiocall && !videocall) {
                        ctc.getCallPanel().setVisible(true);
                        return;
                    }
                }
                frameAttente.pack();
                frameAttente.setAlwaysOnTop(true);
                frameAttente.setLocationRelativeTo(null);
                String ipAdress = ctc.getIpAdresse();
                // Captured before port is reused: this is the contact's message port, sent as the
                // eighth request field, and port becomes the server port further down.
                int port = ctc.getMessagePort();




                MyConfigurations infos = Main.getConf();
                // Called before any port getter is read, so myInfos and the setters below use the
                // ports it leaves in the configuration.
                infos.generatePorts(ctc.getIpAdresse());
                CallPanel call = ctc.getInitCallPanel();

                call.getFcFrame().setTitle(ctc.getContactName() + " " + ctc.getSurname() + " - " + FCFrame.APPNAME_AND_VERSION);

                ctc.setCallPanel_(call);


                call.initChatMessagemanager(ctc);
                call.setContactToCal(ctc);

                // On a failed probe the panel is already attached to the contact, but it is not
                // added to the collection and no request is sent; only its frame is shown, with
                // the error status.
                if (!testConnection()) {

                    GlobalFunctions.p("testing failed");
                    call.showErrorStatusMessage(GlobalFunctions.getAppBundle().getString("HOST_UNREACHABLE") + ": " + call.getContactToCal().getContactName() + " " + call.getContactToCal().getSurname(), 60);


                    call.getFcFrame().setVisible(true);
                    return;
                }
                GlobalFunctions.p("testing passed");

                // Fields in order: name, own audio, video and message ports, next audio, message
                // and video ports, the contact's message port, and a command. The command is
                // "call" followed by markers for requested audio and video, then markers for
                // locally enabled audio and video receive; an audio call with only audio enabled
                // gives "call" + audio chat string + audio receive string.
                String[] myInfos = new String[]{
                    infos.getNompre(),
                    infos.getAudioport() + "",
                    infos.getVideoport() + "",
                    infos.getMessageport() + "",
                    infos.getNext_audioport() + "",
                    infos.getNext_messageport() + "",
                    infos.getNext_videoport() + "",
                    port + "",
                    "call"
                    + (audiocall ? MyConfigurations.getAudioChatString() : "")
                    + (videocall ? MyConfigurations.getVideoChatString() : "")
                    + (Main.getConf().getIsAudioEnabled() ? MyConfigurations.getAudioReceiveString() : "")
                    + (Main.getConf().getIsVideoEnabled() ? MyConfigurations.getVideoReceiveString() : "")

                };
                ClientMessageSocket msg = null;

                port = Main.getConf().getServerPort();

                call.setMyAudioPort(infos.getAudioport());

                call.setMyVideoPort(infos.getVideoport());


                call.setMyMessagePort(infos.getMessageport());

                // Sent to the contact's IP on the server port; the reply is read through
                // getResult.
                msg = new ClientMessageSocket(ipAdress, port, myInfos);

                // Checked first so that the same panel is not registered twice.
                if (!ContactList.getColCallPanel().contains(call)) {
                    ContactList.getColCallPanel().add(call);
                }

                // A reply beginning with "a" counts as acceptance, and the callee's receive
                // markers in it set audioReceive and videoReceive.
                if (msg.getResult().startsWith("a")) {
                    //opening call panel
                    frameAttente.setVisible(true);
                    boolean audioReceive = msg.getResult().contains(MyConfigurations.getAudioReceiveString());
                    boolean videoReceive = msg.getResult().contains(MyConfigurations.getVideoReceiveString());

                    Contact receiver = ctc;
                    // The contact takes the next ports that were advertised in fields five to
                    // seven of the request.
                    receiver.setAudioPort(infos.getNext_audioport());
                    receiver.setVideoPort(infos.getNext_videoport());
                    receiver.setMessagePort(infos.getNext_messageport());



                    call.getFcFrame().pack();
                    call.getFcFrame().setVisible(true);
                    // Media is sent only if the callee receives it and it was requested, and
                    // received only if it was requested and is enabled locally. Example: a video
                    // call where the reply has the video receive marker but local video is off
                    // gives true for the fourth flag and false for the sixth.
                    receiver.doCall(audioReceive, videoReceive,
                            audioReceive && audiocall,
                            videoReceive && videocall,
                            audiocall && Main.getConf().getIsAudioEnabled(),
                            videocall && Main.getConf().getIsVideoEnabled(),
                            port);

                    call.getFcFrame().pack();
                    call.getFcFrame().setVisible(true);

                    if (msg != null && !ContactList.getColCallPanel().contains(call)) {
                        ContactList.getColCallPanel().add(call);
                    }
                    // Once doCall has run, the contact's message port is set back to the server
                    // port.
                    receiver.setMessagePort(Main.getConf().getServerPort());


                } else {
                    frameAttente.setVisible(false);
                    ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");

                    // A reply containing "-1" re-initialises the chat manager on a separate
                    // thread, shows the panel and reports the host as unreachable. Any other reply
                    // is reported as a dropped call on the main frame.
                    if (msg.getResult().contains("-1")) {
                        Thread th = new Thread() {

                            @Override
                            public void run() {

                                ctc.getCallPanel().initChatMessagemanager(ctc);

                            }
                        };
                        th.start();


                        call.setVisible(true);


                        JOptionPane.showMessageDialog(call, bundle.getString("HOST_UNREACHABLE") + ": " + ctc.getContactName());
                    } else {
                        JOptionPane.showMessageDialog(Main.getPrinframe(), bundle.getString("CALL_DROPPED"));
                    }
                }
                // Hides the waiting frame after either outcome of the request.
                frameAttente.setVisible(false);
            } else {//the call was validate at reception so continue just creating the frame


                // Here the call was already validated on the receiving side, so there is no probe
                // and no request. A new CallPanel is placed in its own frame and started with the
                // contact's message port.
                GlobalFunctions.p("ooup contact is null");
                CallPanel call = new CallPanel(contactList.getThis(), 0, 0);
                FCFrame main = new FCFrame(call);
                main.setIconImage(GlobalFunctions.getAppIconImage().getImage());
                main.show();
                main.add(call);
                call.Call(ctc, this.audiocall,
                        this.videocall,
                        this.audiocall && Main.getConf().getIsAudioEnabled(),
                        this.videocall && Main.getConf().getIsVideoEnabled(),
                        ctc.getMessagePort());

                if (call != null) {
                    ContactList.getColCallPanel().add(call);
                }

            }
        }
    }

    /**
     * a callpanel in the callpanel collection is associated with this contact
     * to call if it already exist
     */
    public void defineCallPanel() {
        // Does something only when the contact has no panel yet. It skips null entries and matches
        // by IP address, and because the loop never breaks, the last matching panel is the one
        // kept.
        GlobalFunctions.p("define call panel called");
        if (ctc.getCallPanel() == null) {
            //checking if there is a tab callpanel which is associated with this contact
            for (CallPanel cp : Main.getPrinframe().getCl().getColCallPanel()) {
                if (cp != null) {
                    GlobalFunctions.p("checking callpanels");
                    if (cp.getContactToCal().getIpAdresse().equals(ctc.getIpAdresse())) {
                        ctc.setCallPanel_(cp);
                    }
                }
            }
        }

    }
}
