/*
 * Holds a user's settings as a serializable object and derives the local contact record and
 * network ports from them. Instance fields (identity, credentials, media devices and formats, port
 * numbers) form the serialized state. Static fields (storage file paths, tag strings, webcam
 * ports, session addresses and the shared contact `me`) exist once per JVM, and Java serialization
 * does not write them. The constructor fills `me` from the defaults and the resolved host address,
 * and loadContactFromCurrentValues later copies edited fields into it. testAndGetVals and
 * generateLocalPorts draw random even port numbers, and generatePorts stores six of them.
 */
package framecapture;

import framecapture.modele.Contact;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.MediaLocator;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.rtp.SessionAddress;
import javax.swing.JOptionPane;

import tools.GlobalFunctions;

public class MyConfigurations implements Serializable {

    /**
     * Each path is built from GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER when the class loads.
     * Because these fields are static, a setter call changes them for every instance, and the new
     * value is not saved with serialized settings.
     */
    private static File contactFileList = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER+"contact.fmcnt");
    private static File missedCallFileList = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER+"MissedCallHistory.fmcnt");
    private static File mainPageConfigFile = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER+"MainPageConfigFile.fmcnt");
    private static File deviceConfigFile = new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER+"DeviceConfigFile.fmcnt");
    /**
     * Marker string that this class only stores and returns through its getter and setter.
     */
    private static String transmiterInit="<!--transmitterInitialised-->";

    public static File getContactFileList() {
        return contactFileList;
    }

    public static void setContactFileList(File aContactFileList) {
        contactFileList = aContactFileList;
    }

    public static File getMissedCallFileList() {
        return missedCallFileList;
    }

    public static void setMissedCallFileList(File aMissedCallFileList) {
        missedCallFileList = aMissedCallFileList;
    }

    public static File getMainPageConfigFile() {
        return mainPageConfigFile;
    }

    public static void setMainPageConfigFile(File aMainPageConfigFile) {
        mainPageConfigFile = aMainPageConfigFile;
    }

    public static File getDeviceConfigFile() {
        return deviceConfigFile;
    }

    public static void setDeviceConfigFile(File aDeviceConfigFile) {
        deviceConfigFile = aDeviceConfigFile;
    }

    public static String getTransmiterInit() {
        return transmiterInit;
    }

    public static void setTransmiterInit(String aTransmiterInit) {
        transmiterInit = aTransmiterInit;
    }

    public static String getVideoChatString() {
        return videoChatString;
    }

    public static void setVideoChatString(String aVideoChatString) {
        videoChatString = aVideoChatString;
    }

    public static String getAudioChatString() {
        return audioChatString;
    }

    public static void setAudioChatString(String aAudioChatString) {
        audioChatString = aAudioChatString;
    }

    public static String getTexteChatString() {
        return texteChatString;
    }

    public static void setTexteChatString(String aTexteChatString) {
        texteChatString = aTexteChatString;
    }

    public static String getAudioReceiveString() {
        return audioReceiveString;
    }

    public static void setAudioReceiveString(String aAudioReceiveString) {
        audioReceiveString = aAudioReceiveString;
    }

    public static String getVideoReceiveString() {
        return videoReceiveString;
    }

    public static void setVideoReceiveString(String aVideoReceiveString) {
        videoReceiveString = aVideoReceiveString;
    }

    public static int getWebcamTransmitAudioPort() {
        return webcamTransmitAudioPort;
    }

    public static void setWebcamTransmitAudioPort(int aWebcamTransmitAudioPort) {
        webcamTransmitAudioPort = aWebcamTransmitAudioPort;
    }

    public static int getWebcamTransmitVideoPort() {
        return webcamTransmitVideoPort;
    }

    public static void setWebcamTransmitVideoPort(int aWebcamTransmitVideoPort) {
        webcamTransmitVideoPort = aWebcamTransmitVideoPort;
    }

    public static int getLocalIpused() {
        return localIpused;
    }

    public static void setLocalIpused(int aLocalIpused) {
        localIpused = aLocalIpused;
    }

    public static SessionAddress getLocalAudioAddres() {
        return localAudioAddres;
    }

    public static void setLocalAudioAddres(SessionAddress aLocalAudioAddres) {
        localAudioAddres = aLocalAudioAddres;
    }

    public static SessionAddress getDestAudioAddres() {
        return destAudioAddres;
    }

    public static void setDestAudioAddres(SessionAddress aDestAudioAddres) {
        destAudioAddres = aDestAudioAddres;
    }

    public static SessionAddress getLocalVideoAddres() {
        return localVideoAddres;
    }

    public static void setLocalVideoAddres(SessionAddress aLocalVideoAddres) {
        localVideoAddres = aLocalVideoAddres;
    }

    public static SessionAddress getDestVideoAddres() {
        return destVideoAddres;
    }

    public static void setDestVideoAddres(SessionAddress aDestVideoAddres) {
        destVideoAddres = aDestVideoAddres;
    }

    private int videoBufferSize = 250;
    /**
     * Short tag strings served by the static getters. Deserializing a settings object leaves them
     * untouched, so they keep whatever value the running JVM last set.
     */
    private static String videoChatString = "vidC";
    private static String audioChatString = "audC";
    private static String texteChatString = "texteC";
    private static String audioReceiveString = "audReceive";
    private static String videoReceiveString = "vidReceive";
    
    private String nompre = "";
    private String password = "";
    private String email = "";
    private String niv = "0";
    private String delaiLancementVideoSuv = "0";
    private File storageDoc = null;
    private File audioFile = null;
    private String locale = "en";
    /**
     * Starts as Contact.OFFLINE and reaches `me` only through setState in
     * loadContactFromCurrentValues.
     */
    private int status = Contact.OFFLINE;
    /**
     * This loopback value remains only when the constructor cannot resolve the local host address.
     */
    private String myIpAdress = "127.0.0.1";
    //the version that the saved settings were written with
    private static final long serialVersionUID = 8390407895101217295L;
    private String name = "Alex Martin";
    /**
     * Default ports. The constructor copies audioport, messageport and videoport into `me`.
     * generatePorts overwrites audioport, videoport, messageport and the three next_ ports with
     * random values.
     */
    private int serverPort = 4700;
    private int audioport = 5800;
    private int videoport = 5900;
    private int messageport = 21222;
    private static int webcamTransmitAudioPort = 6102;
    private static int webcamTransmitVideoPort = 6110;
    private int next_audioport = 5850;
    private int next_videoport = 5950;
    /**
     * Path string behind storageDoc. getStorageDoc rebuilds the File from this string, so the
     * string, not the File field, decides what is returned.
     */
    private String storageDocFile = "";
    private int next_messageport = 21222;
    private MediaLocator audioMediaLocator = null;
    private MediaLocator videoMediaLocator = null;
    private AudioFormat audioFormat = null;
    private VideoFormat videoFormat = null;
    private boolean initAudioVideoConfig = false;
    /**
     * Boxed so they can stay null until set. Unboxing a null into a primitive boolean would throw
     * NullPointerException.
     */
    private Boolean isVideoEnabled = null;
    private Boolean isAudioEnabled = null;
    /**
     * Stays empty unless the constructor resolves the local host. It then becomes the current
     * millisecond time, a space and a random long.
     */
    private String uniqueId = "";
    private static int localIpused = 5200;
    private static SessionAddress localAudioAddres = null;
    private static SessionAddress destAudioAddres = null;
    private static SessionAddress localVideoAddres = null;
    private static SessionAddress destVideoAddres = null;
    /**
     * Shared contact for the local user. Each constructor call replaces it, as do loadMyConact and
     * loadConfigFromContact, so the last writer wins across all instances.
     */
    public static Contact me = null;
    /**
     * Two independent generators that feed the port formula in testAndGetVals and
     * generateLocalPorts. They are assigned in the constructor, so both methods need an instance
     * built through it or deserialized with them.
     */
    Random rb;
    Random rb2;

    public MyConfigurations() {
        me = new Contact();
        me.setName(this.getNompre());
        me.setIpAdresse(this.getMyIpAdress());

        rb = new Random();
        rb2 = new Random();
        try {
            // If resolving the local host throws, the uniqueId assignment below is skipped as
            // well.
            myIpAdress = InetAddress.getLocalHost().getHostAddress();
            me.setIpAdresse(myIpAdress);
            uniqueId = new Date().getTime() + " " + new Random().nextLong();
        } catch (UnknownHostException ex) {
            Logger.getLogger(MyConfigurations.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Copies the default ports 5800, 21222 and 5900 into the contact. Neither the port setters
        // nor loadContactFromCurrentValues copy later port changes into `me`.
        if (me != null) {
            me.setAudioPort(audioport);
            me.setMessagePort(messageport);
            me.setVideoPort(videoport);
        }
    }

    /**
     * Replaces the shared static contact, so the change affects every instance, not just this one.
     * It has the same effect as loadConfigFromContact.
     */
    public void loadMyConact(Contact myCont) {
        me = myCont;
    }

    /**
     * Copies name, email, address, unique id and status into the shared contact, but no ports.
     * `me` must be non-null, which holds after construction unless a loader was given null.
     */
    public void loadContactFromCurrentValues() {
        me.setName(this.getNompre());
        me.setWebMail(this.getEmail());
        me.setIpAdresse(this.getMyIpAdress());
        me.setUniqueId(this.getUniqueId());
        me.setState(this.getStatus());
    }

    public static void loadConfigFromContact(Contact ctc) {
        me = ctc;
    }

    /**
     * Returns a random even port for the given address and makes at most two attempts. If a
     * SecurityManager is installed, checkConnect vets the address and port. Without one, the first
     * drawn port is returned. A failure message about a refused or timed-out connection returns
     * the drawn port at once. An unreachable network shows a dialog and returns 0. Any other
     * failure, including a null message, retries, and after two such failures the last drawn port
     * is returned anyway.
     */
    public int testAndGetVals(String IpAdresse) {
        boolean error = true;
        int trials = 0;
        int ret = 0;
        while (error && trials < 2) {
            ret = 0;
            trials++;
            try {
                // pick a random even port of at least 7000
                while (!((ret % 2) == 0) || (ret < 7000)) {
                    // The sum spans 2000..51998, so halving gives 1000..25999. Odd results are
                    // forced to 1 so the loop repeats, and accepted values are even and in
                    // 7000..25998. Example: 12000 + 4004 = 16004, halved to 8002, is accepted.
                    // 12000 + 4002 halves to 8001, which is odd and drawn again.
                    ret = (((rb.nextInt(30000) + 2000) + rb2.nextInt(20000)) / 2);
                    if ((ret % 2) != 0) {
                        ret = 1;
                    }
                    // Every draw, accepted or not, waits 40 ms. An interrupt lands in the catch
                    // below and counts as a failed trial unless its message matches one of the
                    // phrases checked there.
                    Thread.currentThread().sleep(40);

                }
                if (System.getSecurityManager() != null) {
                    // checkConnect only consults the installed security policy and throws
                    // SecurityException when the connection is not permitted. It opens no socket,
                    // so it does not check whether the port is in use.
                    System.getSecurityManager().checkConnect(IpAdresse, ret);
                }
                error = false;
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("Connection refused")) {
                        error = false;
                        GlobalFunctions.p("Connection refusée:" + ret + "-" + trials);
                        return ret;
                    } else if (e.getMessage().contains("Connection timed out")) {
                        error = false;
                        GlobalFunctions.p("Connection time out" + "" + ret + "-" + trials);
                        return ret;
                    } else {
                        error = true;
                    }

                }
                // This is checked apart from the chain above, because that chain sets error for
                // this message but does not return.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("Network is unreachable")) {
                        JOptionPane.showMessageDialog(null, "Impossible de joindre l'hôte");
                        return 0;
                    }
                }
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Uses the same formula with a lower bound of 5000, so results fall in 5000..25998. It then
     * opens and closes a ServerSocket on the port to confirm it can be bound. If the bind or the
     * sleep throws, it calls itself to draw again, so it returns only after a bind succeeds.
     */
    public int generateLocalPorts() {
        int ret = 0;
        try {
            while (!((ret % 2) == 0) || (ret < 5000)) {
                ret = (((rb.nextInt(30000) + 2000) + rb2.nextInt(20000)) / 2);
                if ((ret % 2) != 0) {
                    ret = 1;
                }
                Thread.sleep(40);

            }

            ServerSocket server = new ServerSocket(ret);
            server.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret = generateLocalPorts();
        }
        return ret;

    }

    /**
     * Fills six port fields in the order shown, each from its own testAndGetVals call. The values
     * are drawn independently, so two fields can get the same number, and any of them may be 0
     * when the host is unreachable. An exception stops the sequence and leaves the later fields
     * unchanged.
     */
    public void generatePorts(String IpAdresse) {
        try {
            setVideoport(testAndGetVals(IpAdresse));
            setAudioport(testAndGetVals(IpAdresse));
            setNext_messageport(testAndGetVals(IpAdresse));
            setMessageport(testAndGetVals(IpAdresse));
            setNext_videoport(testAndGetVals(IpAdresse));
            setNext_audioport(testAndGetVals(IpAdresse));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String userDir() {
        // Returns the user.home property with a trailing separator, so callers can append a file
        // name directly.
        return System.getProperty("user.home") + File.separator;
    }

    /**
     * @return the videoBufferSize
     */
    public int getVideoBufferSize() {
        return videoBufferSize;
    }

    /**
     * @param videoBufferSize the videoBufferSize to set
     */
    public void setVideoBufferSize(int videoBufferSize) {
        this.videoBufferSize = videoBufferSize;
    }

    /**
     * @return the nompre
     */
    public String getNompre() {
        return nompre;
    }

    /**
     * @param nompre the nompre to set
     */
    public void setNompre(String nompre) {
        this.nompre = nompre;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the niv
     */
    public String getNiv() {
        return niv;
    }

    /**
     * @param niv the niv to set
     */
    public void setNiv(String niv) {
        this.niv = niv;
    }

    /**
     * @return the delaiLancementVideoSuv
     */
    public String getDelaiLancementVideoSuv() {
        return delaiLancementVideoSuv;
    }

    /**
     * @param delaiLancementVideoSuv the delaiLancementVideoSuv to set
     */
    public void setDelaiLancementVideoSuv(String delaiLancementVideoSuv) {
        this.delaiLancementVideoSuv = delaiLancementVideoSuv;
    }

    /**
     * @return the storageDoc
     */
    public File getStorageDoc() {
        // Builds a new File from storageDocFile on every call and stores it in storageDoc. A File
        // assigned earlier is replaced by one built from the saved path.
        return storageDoc = new File(storageDocFile);
    }

    /**
     * @param storageDoc the storageDoc to set
     */
    public void setStorageDoc(File storageDoc) {
        this.storageDoc = storageDoc;
        // Keeps storageDocFile in step with the File by saving its absolute path. A null argument
        // throws NullPointerException after storageDoc has already been set to null.
        storageDocFile = storageDoc.getAbsolutePath();
    }

    /**
     * @return the audioFile
     */
    public File getAudioFile() {
        return audioFile;
    }

    /**
     * @param audioFile the audioFile to set
     */
    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the myIpAdress
     */
    public String getMyIpAdress() {
        return myIpAdress;
    }

    /**
     * @param myIpAdress the myIpAdress to set
     */
    public void setMyIpAdress(String myIpAdress) {
        this.myIpAdress = myIpAdress;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the serverPort
     */
    public int getServerPort() {
        return serverPort;
    }

    /**
     * @param serverPort the serverPort to set
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * @return the audioport
     */
    public int getAudioport() {
        return audioport;
    }

    /**
     * @param audioport the audioport to set
     */
    public void setAudioport(int audioport) {
        this.audioport = audioport;
    }

    /**
     * @return the videoport
     */
    public int getVideoport() {
        return videoport;
    }

    /**
     * @param videoport the videoport to set
     */
    public void setVideoport(int videoport) {
        this.videoport = videoport;
    }

    /**
     * @return the messageport
     */
    public int getMessageport() {
        return messageport;
    }

    /**
     * @param messageport the messageport to set
     */
    public void setMessageport(int messageport) {
        this.messageport = messageport;
    }

    /**
     * @return the next_audioport
     */
    public int getNext_audioport() {
        return next_audioport;
    }

    /**
     * @param next_audioport the next_audioport to set
     */
    public void setNext_audioport(int next_audioport) {
        this.next_audioport = next_audioport;
    }

    /**
     * @return the next_videoport
     */
    public int getNext_videoport() {
        return next_videoport;
    }

    /**
     * @param next_videoport the next_videoport to set
     */
    public void setNext_videoport(int next_videoport) {
        this.next_videoport = next_videoport;
    }

    /**
     * @return the next_messageport
     */
    public int getNext_messageport() {
        return next_messageport;
    }

    /**
     * @param next_messageport the next_messageport to set
     */
    public void setNext_messageport(int next_messageport) {
        this.next_messageport = next_messageport;
    }

    /**
     * @return the audioMediaLocator
     */
    public MediaLocator getAudioMediaLocator() {
        return audioMediaLocator;
    }

    /**
     * @param audioMediaLocator the audioMediaLocator to set
     */
    public void setAudioMediaLocator(MediaLocator audioMediaLocator) {
        this.audioMediaLocator = audioMediaLocator;
    }

    /**
     * @return the videoMediaLocator
     */
    public MediaLocator getVideoMediaLocator() {
        return videoMediaLocator;
    }

    /**
     * @param videoMediaLocator the videoMediaLocator to set
     */
    public void setVideoMediaLocator(MediaLocator videoMediaLocator) {
        this.videoMediaLocator = videoMediaLocator;
    }

    /**
     * @return the audioFormat
     */
    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * @param audioFormat the audioFormat to set
     */
    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * @return the videoFormat
     */
    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    /**
     * @param videoFormat the videoFormat to set
     */
    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    /**
     * @return the isVideoEnabled
     */
    public Boolean getIsVideoEnabled() {
        return isVideoEnabled;
    }

    /**
     * @param isVideoEnabled the isVideoEnabled to set
     */
    public void setIsVideoEnabled(Boolean isVideoEnabled) {
        this.isVideoEnabled = isVideoEnabled;
    }

    /**
     * @return the isAudioEnabled
     */
    public Boolean getIsAudioEnabled() {
        return isAudioEnabled;
    }

    /**
     * @param isAudioEnabled the isAudioEnabled to set
     */
    public void setIsAudioEnabled(Boolean isAudioEnabled) {
        this.isAudioEnabled = isAudioEnabled;
    }

    /**
     * @return the uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * @param uniqueId the uniqueId to set
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * @return the storageDocFile
     */
    public String getStorageDocFile() {
        return storageDocFile;
    }

    /**
     * @param storageDocFile the storageDocFile to set
     */
    public void setStorageDocFile(String storageDocFile) {
        this.storageDocFile = storageDocFile;
    }

    /**
     * @return the initAudioVideoConfig
     */
    public boolean isInitAudioVideoConfig() {
        return initAudioVideoConfig;
    }

    /**
     * @param initAudioVideoConfig the initAudioVideoConfig to set
     */
    public void setInitAudioVideoConfig(boolean initAudioVideoConfig) {
        this.initAudioVideoConfig = initAudioVideoConfig;
    }
    
}
