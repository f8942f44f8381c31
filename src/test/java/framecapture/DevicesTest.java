package framecapture;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.gui.DeviceDetectionGUI;
import framecapture.gui.DeviceSelectorTool;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.media.CaptureDeviceInfo;
import javax.media.protocol.DataSource;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.Test;

import tools.GlobalFunctions;

/**
 * Job 15: detection lists the capture devices; the device dialog chooses them; the choice is saved and is
 * what the next call captures from. Starts from a fresh data folder, as a first run does.
 */
public class DevicesTest {

    private static List<String> listed(DeviceDetectionGUI det) throws Exception {
        final JList<?> ls = field(det, "lsDevices");
        // The list model is read on the event thread.
        return onEdt(() -> {
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < ls.getModel().getSize(); i++) {
                l.add(String.valueOf(ls.getModel().getElementAt(i)));
            }
            return l;
        });
    }

    private static DeviceDetectionGUI detected() throws Exception {
        // The current window is taken before waiting, because a later detection replaces this
        // reference.
        final DeviceDetectionGUI det = GlobalFunctions.jmfDevice;
        // Detection counts as finished once Validate is enabled.
        waitFor("detection done", 20000, () -> det.getBtnValidate().isEnabled());
        return det;
    }

    private static DeviceSelectorTool dialogShown() throws Exception {
        // getDvt is null until the dialog is first made, so it is checked before use.
        waitFor("device dialog", 10000, () -> DeviceConnections.getDvt() != null && DeviceConnections.getDvt().isShowing()
                && DeviceConnections.getDvt().isDisplayable());
        return DeviceConnections.getDvt();
    }

    /** in the device dialog, selects the audio device whose locator is given */
    private static void chooseAudio(DeviceSelectorTool dvt, final String locator) throws Exception {
        final JComboBox<CaptureDeviceInfo> cb = field(dvt, "cbAudioDevice");
        edt(() -> {
            for (int i = 0; i < cb.getItemCount(); i++) {
                // Items are matched by locator text. With no match the selection stays as it was,
                // and with several matches the last one wins.
                if (locator.equals(cb.getItemAt(i).getLocator().toString())) {
                    cb.setSelectedIndex(i);
                }
            }
        });
    }

    /** presses the dialog's button of that text (from the bundle) */
    private static void press(DeviceSelectorTool dvt, String key) throws Exception {
        // The button is found by its bundle text, so the test follows the current language file.
        edt(button(dvt.getContentPane(), GlobalFunctions.getAppBundle().getString(key))::doClick);
    }

    @Test
    public void detectedDevicesAreChosenSavedAndUsedByTheNextCall() throws Exception {
        // With an empty data folder, start-up takes the first-run path that opens detection.
        TestHomes.clear();
        Main.main(new String[0]);

        // first run: the detection window lists the sound card and the camera
        DeviceDetectionGUI det = detected();
        String all = listed(det).toString();
        assertTrue(all, all.contains("(javasound://)") && all.contains("(dsound://)") && all.contains("(vfw://0)"));

        // validating it opens the device dialog; choose the DirectSound device
        EventQueue.invokeLater(() -> det.getBtnValidate().doClick());
        DeviceSelectorTool dvt = dialogShown();
        chooseAudio(dvt, "dsound://");
        press(dvt, "DeviceSelectorTool.btnOk.text");
        // The choice is saved after OK returns, so the file is polled.
        waitFor("choice saved", 5000, () -> {
            MyConfigurations c = TestHomes.saved();
            return c != null && c.getAudioMediaLocator() != null;
        });
        MyConfigurations conf = TestHomes.saved();
        assertEquals("dsound://", conf.getAudioMediaLocator().toString());
        // The video device was not changed in the dialog, so the detected camera is kept.
        assertEquals("vfw://0", conf.getVideoMediaLocator().toString());
        assertTrue(conf.getIsAudioEnabled() && conf.getIsVideoEnabled());
        assertNotNull(conf.getAudioFormat());

        // Options > devices again: Cancel keeps the saved choice
        clickLater(Main.getPrinframe(), "jMenuItem19");
        dvt = dialogShown();
        chooseAudio(dvt, "javasound://");
        press(dvt, "DeviceSelectorTool.btnCancel.text");
        waitFor("dialog closed", 5000, () -> !DeviceConnections.getDvt().isShowing());
        // This waits until queued event-thread work has run before the file is read.
        onEdt(() -> null); // the menu action saves once the dialog is closed
        assertEquals("dsound://", TestHomes.saved().getAudioMediaLocator().toString());

        // the next call captures from the chosen device (what TransmissionManager.startAudio asks for)
        assertNotNull(DeviceConnections.getAudioCloneInit());
        // The locator is read through private fields of the cloneable capture source.
        DataSource captured = field(field(DeviceConnections.getAudCDS(), "superClass"), "input");
        assertEquals("dsound://", captured.getLocator().toString());

        // Options > detect capture devices lists them again
        click(Main.getPrinframe(), "jMenuItem1");
        assertNotSame(det, GlobalFunctions.jmfDevice);
        // The new window must list the same devices as the first detection.
        assertEquals(listed(det), listed(detected()));
    }
}
