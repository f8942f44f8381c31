/*
 * Holds one peer's card (names, mail addresses, IP, three port numbers and a presence state),
 * stores it through Java serialization, and talks to that peer over the network. Every setter
 * saves the old value and fires a PropertyChangeSupport event under the matching PROP_ key, so
 * listeners registered through addPropertyChangeListener see each change, including changes made
 * by the network methods. searchContactState, notifyMyStateChange and notifyQuittApp each open a
 * ClientMessageSocket to the contact's IP on the configured server port, may copy identity fields
 * from a Contact the peer sends back, and turn the reply text into a state number. The call window
 * is built lazily by getInitCallPanel and driven by doCall; it and the listener support are
 * transient, so they are rebuilt on demand after deserialization.
 */
package framecapture.modele;

import framecapture.ClientMessageSocket;
import framecapture.InterfaceModif.FCFrame;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.gui.CallPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;

import javax.swing.JOptionPane;

import tools.GlobalFunctions;

public class Contact implements Serializable {

    /**
     * Presence values held in state and returned by the network methods; every unreachable or
     * failed exchange maps to OFFLINE.
     */
    public static final int OFFLINE = 0;
    public static final int AVAILABLE = 1;
    public static final int OCCUPIED = 2;
    public static final int AWAY = 3;
    public static final int UNDEFINED = 4;
    
    
     /**
      * Event names passed to firePropertyChange, one per field setter, so a listener can tell
      * which field changed.
      */
     public static final String PROP_NAME = "PROP_NAME";
    public static final String PROP_SURNAME = "PROP_SURNAME";
    public static final String PROP_PHONE = "PROP_PHONE";
    public static final String PROP_WEBMAIL = "PROP_WEBMAIL";
    public static final String PROP_LOCALMAIL = "PROP_LOCALMAIL";
    public static final String PROP_IPADRESSE = "PROP_IPADRESSE";
    public static final String PROP_VIDEOPORT = "PROP_VIDEOPORT";
    public static final String PROP_AUDIOPORT = "PROP_AUDIOPORT";
    public static final String PROP_MESSAGEPORT = "PROP_MESSAGEPORT";
    public static final String PROP_USELOCALNAME = "PROP_USELOCALNAME";
    public static final String PROP_LOCALNAME = "PROP_LOCALNAME";
    public static final String PROP_LASTMODIFIED = "PROP_LASTMODIFIED";
    public static final String PROP_LASTCHATDATE = "PROP_LASTCHATDATE";
    public static final String PROP_UNIQUEID = "PROP_UNIQUEID";
    public static final String PROP_ICONIMAGE = "PROP_ICONIMAGE";
    public static final String PROP_MYNETWORKCARDIP = "PROP_MYNETWORKCARDIP";
    public static final String PROP_STATE = "PROP_STATE";

    //the version that the saved contacts and the other hosts' cards were written with
    private static final long serialVersionUID = 7389677406143687546L;
    private String name = "";
    private String surname = "";
    private String phone = "";
    private String webMail = "";
    private String localMail = "";
    private String ipAdresse = "";
    private int videoPort = 0;
    private int audioPort = 0;
    private int messagePort = 0;
    private boolean useLocalName = true;
    private String LocalName = "";
    private Date lastmodified = null;
    /**
     * Transient, so it is not written out; it is null after loading until getInitCallPanel
     * recreates it.
     */
    public transient CallPanel callPanel = null;
    private Date lastChatDate = null;
    private String uniqueId = "";
    private String iconImage = "";
    private String myNetworkCardIp = "";
    /**
     * Starts OFFLINE until a state query or a peer's reply sets it.
     */
    private int state = OFFLINE;
    /**
     * Transient, so it is null after deserialization; getPropertyChangeSupport creates a fresh one
     * on first use.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Leaves every field at its declared default: empty strings, zero ports, OFFLINE and null
     * dates.
     */
    public Contact() {
    }

    /**
     * Assigns fields directly, so no property events fire. audioPort comes before videoPort in the
     * parameter list, and the last argument fills LocalName.
     */
    public Contact(String name, String surname, String phone, String web_email,
            String locale_email, String ipAdresse, int audioPort, int videoPort, int messagePort, boolean useLocalName, String nomCarteResau) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.webMail = web_email;
        this.localMail = locale_email;
        this.ipAdresse = ipAdresse;
        this.audioPort = audioPort;
        this.videoPort = videoPort;
        this.messagePort = messagePort;
        this.useLocalName = useLocalName;
        this.LocalName = nomCarteResau;
    }

    /**
     * Same as the int form but parses the three ports, so a blank or non-numeric port such as ""
     * or "80a" throws NumberFormatException and no contact is built.
     */
    public Contact(String name, String surname, String phone, String web_email, String locale_email, String ipAdresse, String audioPort,
            String videoPort, String messagePort, boolean useLocalName, String nomCarteResau) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.webMail = web_email;
        this.localMail = locale_email;
        this.ipAdresse = ipAdresse;
        this.audioPort = Integer.parseInt(audioPort);
        this.videoPort = Integer.parseInt(videoPort);
        this.messagePort = Integer.parseInt(messagePort);
        this.useLocalName = useLocalName;
        this.LocalName = nomCarteResau;

    }

    /**
     * Updates the nine card fields through their setters, so each fires its own event;
     * useLocalName and LocalName stay unchanged, unlike in the String overload further down.
     */
    public void ModifyContact(String name, String surname, String phone, String web_email, String locale_email, String ipAdresse, int audioPort, int videoPort, int messagePort) {
        this.setName(name);
        this.setSurname(surname);
        this.setPhone(phone);
        this.setWebMail(web_email);
        this.setLocalMail(locale_email);
        this.setIpAdresse(ipAdresse);
        this.setAudioPort(audioPort);
        this.setVideoPort(videoPort);
        this.setMessagePort(messagePort);
    }

    /**
     * verifie si deux contacts sont egaux
     *
     * @param cnt le contact avec qui l'on compare l'objet courant
     * @return true si les deux contacts sont egaux, false sinon
     *
     */
    public boolean equals(Contact cnt) {
        if (cnt == null) {
            return false;
        }
        // A non-blank unique id that matches decides alone, even if every other field differs.
        // Otherwise the method compares name, surname, phone, both mails, IP and the three ports.
        // useLocalName, LocalName, dates, icon and state are ignored, so two cards with empty ids,
        // the same names and IP and ports 5000/5002/5004 are equal even if one is AVAILABLE and
        // the other OFFLINE.
        if (this.getUniqueId() != null && !this.getUniqueId().trim().isEmpty() && this.getUniqueId().equals(cnt.getUniqueId())) {
            return true;
        } else if (this.getName().equals(cnt.getContactName()) && this.getSurname().equals(cnt.getSurname()) && this.getPhone().equals(cnt.getPhone())
                && this.getWebMail().equals(cnt.getWebMail())
                && this.getLocalMail().equals(cnt.getLocalMail())
                && this.getIpAdresse().equals(cnt.getIpAdresse())
                && this.getAudioPort() == cnt.getAudioPort()
                && this.getVideoPort() == cnt.getVideoPort()
                && this.getMessagePort() == cnt.getMessagePort()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Affiche une erreur et leve une exception si la chaine est vide
     */
    void verifytext(String d, String c) throws Exception {
        // Blank input such as "   " shows a dialog naming the field c, then throws a bare
        // Exception that callers such as verifyAllFields catch.
        if (d.trim().isEmpty() || d.matches("(a-z)*")) {
            JOptionPane.showMessageDialog(null, "Verifier la valeur du champ texte :" + c);
            throw new Exception();
        }

    }

    @Override
    public String toString() {
        return "" + this.getName() + " " + this.getSurname() + " : " + this.getIpAdresse();
    }

    /**
     * Verifie que la chaine saisie peut etre transformer en un chiffre
     */
    void verifyint(String d, String c) throws Exception {
        // Blank text and text that Integer.parseInt rejects (for example "12a", or "3000000000",
        // which exceeds int range) show the same dialog and throw.
        if (d.trim().isEmpty()) {
            JOptionPane.showMessageDialog(null, "Verifier la valeur du champ texte :" + c);
            throw new Exception();
        } else {
            try {
                Integer.parseInt(d);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Verifier la valeur du champ texte :" + c);
                throw new Exception();
            }
        }
    }

    /**
     * Returns true only when the name is non-blank and the IP text is non-blank and resolvable by
     * InetAddress.getByName; resolving a host name may wait on a DNS lookup. A blank IP shows
     * verifytext's dialog followed by the generic IP dialog. A blank name returns false with only
     * verifytext's dialog.
     */
    public boolean verifyAllFields() {
        try {
            this.verifytext(this.getName(), " nom ");
            try {
                this.verifytext(this.getIpAdresse(), " Adresse IP ");
                InetAddress.getByName(this.getIpAdresse());
                // Validation also fails if the local host cannot be resolved, even when the
                // contact's IP is fine.
                InetAddress.getLocalHost();
            } catch (Exception e) {
                e.printStackTrace();
                javax.swing.JOptionPane.showMessageDialog(null, "Veuillez entrer une adresse ip valide");
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the local name and status, six "0" fields and a fixed final string to this contact's
     * IP on the configured server port, with 5 as the last socket argument. Returns the reply text
     * parsed as an int, or OFFLINE when there is no client, the reply is not a number, or anything
     * throws. It does not store the result in state; refreshState does that.
     */
    public int searchContactState() {
        System.gc();
        int state = OFFLINE;
        try {
            MyConfigurations infos = Main.getConf();
            String[] myInfos = {infos.getName(), Main.getConf().getStatus() + "", "0", "0", "0", "0", "0", "0", "thims"};
            ClientMessageSocket msg = new ClientMessageSocket(this.getIpAdresse(), Main.getConf().getServerPort(), myInfos, 5);
            // A null client is treated as an unreachable peer and reported as OFFLINE without
            // reading any reply.
            if (msg.getClient() == null) {
                return state;
            }

           // If the peer sent back a Contact, its name, surname, unique id and state overwrite
           // this object's, each firing a property event; IP, ports and the other fields keep
           // their local values.
           if (msg.getResultObject() != null && msg.getResultObject() instanceof
                    Contact) {
                Contact cnt = (Contact)msg.getResultObject();
                this.setName(cnt.getName());
                this.setSurname(cnt.getSurname());
                this.setUniqueId(cnt.getUniqueId());
                this.setState(cnt.getState());
                GlobalFunctions.p("contact status opdated");
           }

            try {
                msg.getClient().close();
                // Closes first, then parses the reply text; a null or non-numeric result goes to
                // the catch and yields OFFLINE.
                return Integer.parseInt(msg.getResult());
            } catch (Exception ei) {
                ei.printStackTrace();
                if (msg.getClient() != null) {
                    msg.getClient().close();
                    msg = null;
                }
                return OFFLINE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return OFFLINE;
        }
    }

    
    /**
     * Sends the same name and status array as searchContactState, with 10 as the last socket
     * argument. Here any Contact in the reply is copied in only after the socket is closed. The
     * reply text is parsed the same way, giving OFFLINE on any failure.
     */
    public int notifyMyStateChange() {
        System.gc();
        int state = OFFLINE;
        try {
            MyConfigurations infos = Main.getConf();
            String[] myInfos = {infos.getName(), Main.getConf().getStatus() + "", "0", "0", "0", "0", "0", "0", "thims"};
            ClientMessageSocket msg = new ClientMessageSocket(this.getIpAdresse(), Main.getConf().getServerPort(), myInfos, 10);
            if (msg.getClient() == null) {
                return state;
            }

            try {
                msg.getClient().close();
                if (msg.getResultObject() != null && msg.getResultObject() instanceof
                    Contact) {
                Contact cnt = (Contact)msg.getResultObject();
                
                this.setName(cnt.getName());
                this.setSurname(cnt.getSurname());
                this.setUniqueId(cnt.getUniqueId());
                this.setState(cnt.getState());
                GlobalFunctions.p("contact status opdated");
           }
                return Integer.parseInt(msg.getResult());
            } catch (Exception ei) {
                ei.printStackTrace();
                if (msg.getClient() != null) {
                    msg.getClient().close();
                    msg = null;
                }
                return OFFLINE;
            }
        } catch (Exception e) { 
            e.printStackTrace();
            return OFFLINE;
        }
    }
        
    /**
     * Puts "0" in the status slot where the other two methods send the current status, and uses 1
     * as the last socket argument. Any returned Contact is ignored; the method returns the parsed
     * reply, or OFFLINE on failure.
     */
    public int notifyQuittApp() {
        System.gc();
        int state = OFFLINE;
        try {
            MyConfigurations infos = Main.getConf();
            String[] myInfos = {infos.getName(),  "0", "0", "0", "0", "0", "0", "0", "thims"};
            ClientMessageSocket msg = new ClientMessageSocket(this.getIpAdresse(), Main.getConf().getServerPort(), myInfos, 1);
            if (msg.getClient() == null) {
                return state;
            }

            try {
                msg.getClient().close();
                return Integer.parseInt(msg.getResult());
            } catch (Exception ei) {
                ei.printStackTrace();
                if (msg.getClient() != null) {
                    msg.getClient().close();
                    msg = null;
                }
                return OFFLINE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return OFFLINE;
        }
    }

    /**
     * Registers with whatever object getPropertyChangeSupport returns. In a subclass that
     * overrides it, such as ContactGroup, listeners attach to the subclass's support, which is the
     * same object the setters fire on.
     */
    public void addPropertyChangeListener(PropertyChangeListener pchls) {
        if (this.getPropertyChangeSupport() == null) {
            this.setPropertyChangeSupport(new PropertyChangeSupport(this));
        }
        this.getPropertyChangeSupport().addPropertyChangeListener(pchls);
    }
    
    
    /**
     * Blocks on the network query. searchContactState may already have set state from a returned
     * Contact; this call then overwrites it with the parsed reply number (OFFLINE on failure), so
     * PROP_STATE can fire twice.
     */
    public void refreshState(){
        this.setState(searchContactState());
    }

    private void initComponents() {

        setLayout(null);

    }

    public void setLayout(Object useless) {
    }

    /**
     * Full edit: sets name through IP first, then parses the ports. A bad audio port such as "x"
     * therefore throws after those five fields have already changed and fired events. This
     * overload also sets useLocalName and LocalName.
     */
    public void ModifyContact(String name, String surname, String phone, String web_email, String locale_email, String ipAdresse, String audioPort, String videoPort, String messagePort, boolean useLocalName, String nomCarteResau) {
        this.setName(name);
        this.setSurname(surname);
        this.setPhone(phone);
        this.setWebMail(web_email);
        this.setLocalMail(locale_email);
        this.setIpAdresse(ipAdresse);
        this.setAudioPort(Integer.parseInt(audioPort));
        this.setVideoPort(Integer.parseInt(videoPort));
        this.setMessagePort(Integer.parseInt(messagePort));
        this.setUseLocalName(useLocalName);
        this.setLocalName(nomCarteResau);
    }

    /**
     * Returns null until getInitCallPanel or setCallPanel_ has run. Because it holds the same lock
     * as getInitCallPanel, it waits while a panel is being built.
     */
    public synchronized CallPanel getCallPanel() {
        return callPanel;
    }

    public synchronized void setCallPanel_(CallPanel callPanel) {
        this.callPanel = callPanel;
    }

    /**
     * On first use, wraps a new panel in an FCFrame with the app icon, packs it, centres it on
     * screen and links the frame back to the panel; later calls return the same panel.
     */
    public synchronized CallPanel getInitCallPanel() {
        if (callPanel == null) {
            callPanel = new CallPanel();
            FCFrame main = new FCFrame(callPanel);
            main.setIconImage(GlobalFunctions.getAppIconImage().getImage());
            main.add(callPanel);
            main.pack();
            main.setLocationRelativeTo(null);
            callPanel.setFcFrame(main);
        }
        return callPanel;
    }

    /**
     * Reuses or builds the call panel and passes it the two receive-capability flags. It starts a
     * fresh call only when the panel's call is closed and no chat has been launched; otherwise it
     * re-initialises transmit and receive on the existing panel with the same flags and port.
     */
    public void doCall(boolean canReceiveAudio, boolean canReceiveVideo, boolean audioreceive, boolean videoreceive, boolean audioTransmit, boolean videoTransmit, int serverPort) {
        GlobalFunctions.p("starting to do call " + canReceiveVideo + audioreceive + videoreceive + audioTransmit + videoTransmit + serverPort);
        CallPanel call = getInitCallPanel();
        call.setCanReceiveAudio(canReceiveAudio);
        call.setCanReceiveVideo(canReceiveVideo);
        if (call.isClosedCall() && !call.isChatLunched()) {
            call.Call(this, audioreceive, videoreceive,
                    audioTransmit, videoTransmit, serverPort);
        } else {
            call.initTransmitAndReceive(this,
                    audioreceive, videoreceive,
                    audioTransmit, videoTransmit, serverPort);
        }
        // After either branch, the stored message port is replaced by the local configured server
        // port, firing PROP_MESSAGEPORT if it changed.
        this.setMessagePort(Main.getConf().getServerPort());
    }

    /**
     * Same value as getName; equals reads the other contact's name through it.
     */
    public String getContactName() {
        return this.name;
    }

    public String getName() {
        return name;
    }

    /**
     * Fires PROP_NAME with the old and new values; PropertyChangeSupport skips the event when both
     * are equal and non-null. The other setters follow the same pattern, with int and boolean
     * values boxed.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        getPropertyChangeSupport().firePropertyChange(PROP_NAME, oldName, name);
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        String oldSurname = this.surname;
        this.surname = surname;
        getPropertyChangeSupport().firePropertyChange(PROP_SURNAME, oldSurname, surname);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        String oldPhone = this.phone;
        this.phone = phone;
        getPropertyChangeSupport().firePropertyChange(PROP_PHONE, oldPhone, phone);
    }

    public String getWebMail() {
        return webMail;
    }

    public void setWebMail(String webMail) {
        String oldWebMail = this.webMail;
        this.webMail = webMail;
        getPropertyChangeSupport().firePropertyChange(PROP_WEBMAIL, oldWebMail, webMail);
    }

    public String getLocalMail() {
        return localMail;
    }

    public void setLocalMail(String localMail) {
        String oldLocalMail = this.localMail;
        this.localMail = localMail;
        getPropertyChangeSupport().firePropertyChange(PROP_LOCALMAIL, oldLocalMail, localMail);
    }

    public String getIpAdresse() {
        return ipAdresse;
    }

    public void setIpAdresse(String ipAdresse) {
        String oldIpAdresse = this.ipAdresse;
        this.ipAdresse = ipAdresse;
        getPropertyChangeSupport().firePropertyChange(PROP_IPADRESSE, oldIpAdresse, ipAdresse);
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        int oldVideoPort = this.videoPort;
        this.videoPort = videoPort;
        getPropertyChangeSupport().firePropertyChange(PROP_VIDEOPORT, oldVideoPort, videoPort);
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        int oldAudioPort = this.audioPort;
        this.audioPort = audioPort;
        getPropertyChangeSupport().firePropertyChange(PROP_AUDIOPORT, oldAudioPort, audioPort);
    }

    public int getMessagePort() {
        return messagePort;
    }

    public void setMessagePort(int messagePort) {
        int oldMessagePort = this.messagePort;
        this.messagePort = messagePort;
        getPropertyChangeSupport().firePropertyChange(PROP_MESSAGEPORT, oldMessagePort, messagePort);
    }

    public boolean isUseLocalName() {
        return useLocalName;
    }

    public void setUseLocalName(boolean useLocalName) {
        boolean oldUseLocalName = this.useLocalName;
        this.useLocalName = useLocalName;
        getPropertyChangeSupport().firePropertyChange(PROP_USELOCALNAME, oldUseLocalName, useLocalName);
    }

    public String getLocalName() {
        return LocalName;
    }

    public void setLocalName(String LocalName) {
        String oldLocalName = this.LocalName;
        this.LocalName = LocalName;
        getPropertyChangeSupport().firePropertyChange(PROP_LOCALNAME, oldLocalName, LocalName);
    }

    public Date getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(Date lastmodified) {
        Date oldLastmodified = this.lastmodified;
        this.lastmodified = lastmodified;
        getPropertyChangeSupport().firePropertyChange(PROP_LASTMODIFIED, oldLastmodified, lastmodified);
    }

    public Date getLastChatDate() {
        return lastChatDate;
    }

    public void setLastChatDate(Date lastChatDate) {
        Date oldLastChatDate = this.lastChatDate;
        this.lastChatDate = lastChatDate;
        getPropertyChangeSupport().firePropertyChange(PROP_LASTCHATDATE, oldLastChatDate, lastChatDate);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        String oldUniqueId = this.uniqueId;
        this.uniqueId = uniqueId;
        getPropertyChangeSupport().firePropertyChange(PROP_UNIQUEID, oldUniqueId, uniqueId);
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        String oldIconImage = this.iconImage;
        this.iconImage = iconImage;
        getPropertyChangeSupport().firePropertyChange(PROP_ICONIMAGE, oldIconImage, iconImage);
    }

    public String getMyNetworkCardIp() {
        return myNetworkCardIp;
    }

    public void setMyNetworkCardIp(String myNetworkCardIp) {
        String oldMyNetworkCardIp = this.myNetworkCardIp;
        this.myNetworkCardIp = myNetworkCardIp;
        getPropertyChangeSupport().firePropertyChange(PROP_MYNETWORKCARDIP, oldMyNetworkCardIp, myNetworkCardIp);
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int; nothing limits it to the five presence constants.
     */
    public void setState(int state) {
        int oldState = this.state;
        this.state = state;
        getPropertyChangeSupport().firePropertyChange(PROP_STATE, oldState, state);
    }

    /**
     * Recreates the support when the transient field is null, as after deserialization. Setters
     * call this method rather than reading the field, so a subclass override redirects every
     * event.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    /**
     * Replaces the support object; listeners registered on the previous one stop receiving events.
     */
    public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
        this.propertyChangeSupport = propertyChangeSupport;
    }

    
}
