package framecapture;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 1: the program starts from Main, shows its main window, listens for messages,
 * creates its data folder and settings on the first run and loads them on the next.
 */
public class StartTest {

    @Test
    public void firstRunCreatesSettingsAndListensAndSecondRunLoadsThem() throws Exception {
        // The first run needs an empty data folder.
        TestHomes.clear();
        // a contacts file cut short (the program stopped while writing it) is kept beside the new one
        byte[] cut = "<?xml version=\"1.0\"?><java><array class=\"framecapture.modele.Contact\" length=\"1000\"><void".getBytes("UTF-8");
        MyConfigurations.getContactFileList().getParentFile().mkdirs();
        Files.write(MyConfigurations.getContactFileList().toPath(), cut);
        Main.main(new String[0]);

        assertTrue(Main.getPrinframe().isShowing());
        assertTrue(Main.getFrm().isShowing()); // the first run asks for my name
        assertNotNull(Main.getPrinframe().getCl());
        new Socket("127.0.0.1", Main.getConf().getServerPort()).close();
        // A first run listens on 4700.
        assertEquals(4700, Main.getConf().getServerPort());
        assertTrue(MyConfigurations.getMainPageConfigFile().isFile());
        assertTrue(MyConfigurations.getContactFileList().isFile());
        // The unreadable contacts file is kept byte for byte as "<name>.old".
        assertArrayEquals(cut, Files.readAllBytes(new File(MyConfigurations.getContactFileList().getPath() + ".old").toPath()));

        Main.getConf().setNompre("Second Run");
        GlobalFunctions.SaveConfigurations(Main.getConf());
        // Reloads from disk as a second run would. MyConfigurations.me follows the loaded
        // settings.
        Main.loadConfigurations();
        assertEquals("Second Run", Main.getConf().getNompre());
        assertEquals("Second Run", MyConfigurations.me.getName());
    }
}
