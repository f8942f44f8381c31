/*
 * Builds a small window with a busy label, a status line, a device list and a validate button,
 * then runs detectDevices on a named background thread so the JMF probing does not hold up the
 * window. When detection ends, the result goes to showDevices through SwingUtilities.invokeLater,
 * so the list, labels and button are only touched on the event dispatch thread. detectDevices is
 * static and synchronized, so direct calls (DeviceSelectorTool makes one) and a running detection
 * window take turns on CaptureDeviceManager's shared device list.
 */
package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXBusyLabel;

import tools.GlobalFunctions;

/**
 * Window that detects the capture devices JMF can open (microphone, webcam), registers them in
 * JMF's CaptureDeviceManager and lists them. The detection runs in the background.
 *
 * @see DeviceSelectorTool
 */
public class DeviceDetectionGUI extends FCFrame {

    /** capture locators tried, with the device name used when the source does not give one */
    private static final String[][] LOCATORS = {
        {"javasound://", "JavaSound audio capture"},
        {"dsound://", "DirectSoundCapture"},
        {"vfw://0", "vfw:Video for Windows:0"}};

    /**
     * Stays disabled until the detection result is shown, so this button only closes the window
     * once the list is filled.
     */
    private JButton btnValidate;
    private JXBusyLabel lblBusy;
    private JLabel lblStatus;
    private JList<String> lsDevices;

    /**
     * Constructor: builds the window and starts the detection
     */
    public DeviceDetectionGUI() {
        lblBusy = new JXBusyLabel();
        lblBusy.setBusy(true);
        lblStatus = new JLabel(GlobalFunctions.getAppBundle().getString("DeviceDetectionGUI.lblBusy.text"));
        lsDevices = new JList<String>();
        JScrollPane scroll = new JScrollPane(lsDevices);
        scroll.setPreferredSize(new Dimension(480, 160));
        btnValidate = new JButton(GlobalFunctions.getAppBundle().getString("DeviceDetectionGUI.btnValidate.text"));
        btnValidate.setEnabled(false);
        btnValidate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        JPanel pan = new JPanel(new BorderLayout(0, 8));
        pan.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel panStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panStatus.add(lblBusy);
        panStatus.add(lblStatus);
        pan.add(panStatus, BorderLayout.NORTH);
        pan.add(scroll, BorderLayout.CENTER);
        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panButtons.add(btnValidate);
        pan.add(panButtons, BorderLayout.SOUTH);
        getContentPane().add(pan);
        pack();

        // Detection creates and connects each data source, which may take a while; running it here
        // lets the constructor return and the window appear at once.
        new Thread("Capture device detection") {
            @Override
            public void run() {
                final Vector<CaptureDeviceInfo> devices = detectDevices();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showDevices(devices);
                    }
                });
            }
        }.start();
    }

    private void showDevices(Vector<CaptureDeviceInfo> devices) {
        Vector<String> lines = new Vector<String>();
        for (CaptureDeviceInfo info : devices) {
            lines.add(info.getName() + "  (" + info.getLocator() + ")");
        }
        lsDevices.setListData(lines);
        lblBusy.setBusy(false);
        lblBusy.setVisible(false);
        lblStatus.setText(MessageFormat.format(
                GlobalFunctions.getAppBundle().getString("DeviceDetectionGUI.lblFound.text"), devices.size()));
        btnValidate.setEnabled(true);
    }

    /**
     * Opens each capture locator whose protocol has no registered device yet and registers those
     * that open in CaptureDeviceManager (for this run of the program)
     *
     * @return all the capture devices CaptureDeviceManager knows
     */
    @SuppressWarnings("unchecked")
    public static synchronized Vector<CaptureDeviceInfo> detectDevices() {
        for (String[] loc : LOCATORS) {
            MediaLocator ml = new MediaLocator(loc[0]);
            if (isRegistered(ml.getProtocol())) {
                continue;
            }
            DataSource ds = null;
            try {
                ds = Manager.createDataSource(ml);
                ds.connect();
                // The table's name is the default; the source's own name replaces it only when its
                // locator has the same protocol as the one opened.
                String name = loc[1];
                Vector<Format> formats = new Vector<Format>();
                if (ds instanceof CaptureDevice) {
                    CaptureDeviceInfo info = ((CaptureDevice) ds).getCaptureDeviceInfo();
                    if (info != null && info.getLocator() != null && ml.getProtocol().equals(info.getLocator().getProtocol())) {
                        name = info.getName();
                    }
                    // Formats come from the format controls first; the device info's own list is
                    // used only when the controls give none. A source that is not a CaptureDevice
                    // is registered with no formats.
                    for (FormatControl fc : ((CaptureDevice) ds).getFormatControls()) {
                        for (Format f : fc.getSupportedFormats()) {
                            formats.add(f);
                        }
                    }
                    if (formats.isEmpty() && info != null) {
                        for (Format f : info.getFormats()) {
                            formats.add(f);
                        }
                    }
                }
                CaptureDeviceManager.addDevice(new CaptureDeviceInfo(name, ml, formats.toArray(new Format[0])));
                GlobalFunctions.p("Capture device found: " + name + " " + ml);
            } catch (Exception e) {
                GlobalFunctions.p("No capture device at " + ml + ": " + e);
            } finally {
                // The source is disconnected whether registration worked or not; ds stays null
                // when createDataSource threw.
                if (ds != null) {
                    ds.disconnect();
                }
            }
        }
        // Returns every registered device, including those found by earlier calls or registered
        // elsewhere, not only the ones added by this call.
        return (Vector<CaptureDeviceInfo>) CaptureDeviceManager.getDeviceList(null);
    }

    /**
     * Devices without a locator are ignored; the first device whose locator has this protocol ends
     * the scan.
     */
    private static boolean isRegistered(String protocol) {
        for (Object o : CaptureDeviceManager.getDeviceList(null)) {
            MediaLocator ml = ((CaptureDeviceInfo) o).getLocator();
            if (ml != null && protocol.equals(ml.getProtocol())) {
                return true;
            }
        }
        return false;
    }

    public JButton getBtnValidate() {
        return btnValidate;
    }
}
