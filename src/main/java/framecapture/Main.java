package framecapture;

import framecapture.gui.Prinframe;
import framecapture.modele.Contact;

import java.awt.EventQueue;
import java.io.File;
import java.util.Locale;

import tools.GlobalFunctions;

/**
 * Starts FrameCapture and holds what the whole application shares: the configuration,
 * the main window and the settings window
 */
public class Main {

    private static MyConfigurations conf = null;
    private static Prinframe prinframe = null;
    private static principal frm = null;

    public static MyConfigurations getConf() {
        return conf;
    }

    public static Prinframe getPrinframe() {
        return prinframe;
    }

    /**
     * @return the settings window
     */
    public static synchronized principal getFrm() {
        if (frm == null) {
            frm = new principal();
        }
        return frm;
    }

    /**
     * Loads the saved configuration, or creates and saves the first one
     */
    static void loadConfigurations() {
        new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER).mkdirs();
        conf = (MyConfigurations) GlobalFunctions.loadObject(MyConfigurations.getMainPageConfigFile());
        if (conf == null) {
            conf = new MyConfigurations();
            conf.setStorageDoc(new File(GlobalFunctions.DEFAULT_STORAGE_FILE_FOLDER));
            conf.setAudioFile(new File(GlobalFunctions.DEFAULT_JAR_POSITION_FOLDER + "framemusic" + File.separator + "ring.wav"));
            GlobalFunctions.SaveConfigurations(conf);
        } else {
            Contact me = new Contact();
            me.setAudioPort(conf.getAudioport());
            me.setMessagePort(conf.getMessageport());
            me.setVideoPort(conf.getVideoport());
            conf.loadMyConact(me);
        }
        conf.loadContactFromCurrentValues();
    }

    public static void main(String[] args) throws Exception {
        boolean firstRun = !MyConfigurations.getMainPageConfigFile().exists();
        loadConfigurations();
        Locale.setDefault(new Locale(conf.getLocale()));
        // JMF reads the security manager once; loaded after one is installed, it refuses capture and file writing
        Class.forName("com.sun.media.JMFSecurityManager");
        System.setProperty("java.security.policy", "=" + Main.class.getResource("/framecapture/all.policy"));
        System.setSecurityManager(new SecurityManager());
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                prinframe = new Prinframe(conf.getPassword(), conf.getStorageDoc(),
                        Integer.parseInt(conf.getNiv()), Integer.parseInt(conf.getDelaiLancementVideoSuv()));
                prinframe.setVisible(true);
            }
        });
        if (firstRun) {
            // no name yet: it is what contacts see for me
            getFrm().setVisible(true);
        }
        new MessageManager(conf.getServerPort());
        DeviceConnections.loadDVTConfig(true);
    }
}
