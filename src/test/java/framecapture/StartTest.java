package framecapture;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 1: the program starts from Main, shows its main window, listens for messages,
 * creates its data folder and settings on the first run and loads them on the next.
 */
public class StartTest {

    @Test
    public void firstRunCreatesSettingsAndListensAndSecondRunLoadsThem() throws Exception {
        TestHomes.clear();
        Main.main(new String[0]);

        assertTrue(Main.getPrinframe().isShowing());
        assertTrue(Main.getFrm().isShowing()); // the first run asks for my name
        assertNotNull(Main.getPrinframe().getCl());
        new Socket("127.0.0.1", Main.getConf().getServerPort()).close();
        assertEquals(4700, Main.getConf().getServerPort());
        assertTrue(MyConfigurations.getMainPageConfigFile().isFile());
        assertTrue(MyConfigurations.getContactFileList().isFile());

        Main.getConf().setNompre("Second Run");
        GlobalFunctions.SaveConfigurations(Main.getConf());
        Main.loadConfigurations();
        assertEquals("Second Run", Main.getConf().getNompre());
        assertEquals("Second Run", MyConfigurations.me.getName());
    }
}
