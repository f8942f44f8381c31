/*
 * Holds a chosen audio and video capture setup (enabled flag, locator, format) in plain fields,
 * kept apart from the check boxes and combo boxes that edit it. The constructor runs device
 * detection, fills each device list with the devices that offer audio or video formats, ties each
 * format list to its device list, then copies the shown defaults into the fields. OK copies the
 * widgets into the fields with keepValues; showing the dialog copies the fields back into the
 * widgets with showValues, so edits left by Cancel or closing are dropped at the next opening. The
 * setters change only the fields, which reach the widgets on the next show.
 */
package framecapture.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * Dialog choosing the audio and video capture devices (locator and format) and enabling each.
 * The values are kept when OK is pressed; Cancel or closing the window keeps the previous ones.
 *
 * @see DeviceDetectionGUI
 * @see framecapture.DeviceConnections
 */
public class DeviceSelectorTool extends JDialog {

    /**
     * Chosen values, read by the getters; they change only through keepValues or the setters,
     * never while the user edits the widgets.
     */
    private boolean audioEnabled = false;
    private boolean videoEnabled = false;
    private MediaLocator audioLocator = null;
    private MediaLocator videoLocator = null;
    private AudioFormat audioFormat = null;
    private VideoFormat videoFormat = null;

    private JCheckBox chkAudio;
    private JCheckBox chkVideo;
    private JComboBox<CaptureDeviceInfo> cbAudioDevice = new JComboBox<CaptureDeviceInfo>();
    private JComboBox<CaptureDeviceInfo> cbVideoDevice = new JComboBox<CaptureDeviceInfo>();
    private JComboBox<Format> cbAudioFormat = new JComboBox<Format>();
    private JComboBox<Format> cbVideoFormat = new JComboBox<Format>();

    /**
     * Constructor: lists the capture devices (detecting them if needed); does not show the dialog
     *
     * @param parent owner window
     * @param modal true to block until the dialog is closed
     */
    public DeviceSelectorTool(Frame parent, boolean modal) {
        super(parent, modal);
        ResourceBundle bundle = GlobalFunctions.getAppBundle();
        setTitle(bundle.getString("DeviceSelectorTool.title"));
        setIconImage(GlobalFunctions.getAppIconImage().getImage());
        // Hiding rather than disposing keeps the instance and its chosen values for the next
        // opening.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // Registers any capture device not yet known, so the lists below do not depend on a
        // detection window having run; the returned list is not needed because the lists are read
        // again, filtered.
        DeviceDetectionGUI.detectDevices();
        // A format with a null encoding serves as a filter here: the audio list gets the devices
        // with at least one audio format, the video list those with a video format.
        for (Object o : CaptureDeviceManager.getDeviceList(new AudioFormat(null))) {
            cbAudioDevice.addItem((CaptureDeviceInfo) o);
        }
        for (Object o : CaptureDeviceManager.getDeviceList(new VideoFormat(null))) {
            cbVideoDevice.addItem((CaptureDeviceInfo) o);
        }
        // Each box starts ticked only when its list has at least one device.
        chkAudio = new JCheckBox(bundle.getString("DeviceSelectorTool.chkAudio.text"), cbAudioDevice.getItemCount() > 0);
        chkVideo = new JCheckBox(bundle.getString("DeviceSelectorTool.chkVideo.text"), cbVideoDevice.getItemCount() > 0);
        // Must come after the lists are filled so the first fill shows the formats of the device
        // already selected, the first one.
        linkFormats(cbAudioDevice, cbAudioFormat, AudioFormat.class);
        linkFormats(cbVideoDevice, cbVideoFormat, VideoFormat.class);

        JButton btnOk = new JButton(bundle.getString("DeviceSelectorTool.btnOk.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keepValues();
                setVisible(false);
            }
        });
        JButton btnCancel = new JButton(bundle.getString("DeviceSelectorTool.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        JPanel panDevices = new JPanel(new GridLayout(1, 2, 10, 0));
        panDevices.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panDevices.add(section(bundle.getString("DeviceSelectorTool.audio.text"), chkAudio, cbAudioDevice, cbAudioFormat));
        panDevices.add(section(bundle.getString("DeviceSelectorTool.video.text"), chkVideo, cbVideoDevice, cbVideoFormat));
        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panButtons.add(btnOk);
        panButtons.add(btnCancel);
        getContentPane().add(panDevices, BorderLayout.CENTER);
        getContentPane().add(panButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOk);
        pack();

        // the first devices found are the default choice
        keepValues();
    }

    /**
     * Builds one titled column, one grid row each for check box, device label, device list, format
     * label and format list. The renderer shows a device as "name (locator)" and an empty entry as
     * an empty string.
     */
    private JPanel section(String title, JCheckBox chk, JComboBox<CaptureDeviceInfo> cbDevice, JComboBox<Format> cbFormat) {
        JPanel pan = new JPanel(new GridLayout(0, 1, 0, 4));
        pan.setBorder(BorderFactory.createTitledBorder(title));
        cbDevice.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                CaptureDeviceInfo info = (CaptureDeviceInfo) value;
                return super.getListCellRendererComponent(list, info == null ? "" : info.getName() + " (" + info.getLocator() + ")",
                        index, isSelected, cellHasFocus);
            }
        });
        // long device and format names must not widen the dialog
        cbDevice.setPreferredSize(new Dimension(300, cbDevice.getPreferredSize().height));
        // Both lists get a width of 300; the format list takes the device list's height.
        cbFormat.setPreferredSize(new Dimension(300, cbDevice.getPreferredSize().height));
        pan.add(chk);
        pan.add(new JLabel(GlobalFunctions.getAppBundle().getString("DeviceSelectorTool.lblDevice.text")));
        pan.add(cbDevice);
        pan.add(new JLabel(GlobalFunctions.getAppBundle().getString("DeviceSelectorTool.lblFormat.text")));
        pan.add(cbFormat);
        return pan;
    }

    /**
     * Fills the format list with the formats of the selected device, now and whenever the device changes
     */
    private void linkFormats(final JComboBox<CaptureDeviceInfo> cbDevice, final JComboBox<Format> cbFormat, final Class<?> kind) {
        // Shared by the device list's listener and the first call below. Only formats of the given
        // class are kept, so a device offering both audio and video formats shows only its video
        // formats in the video list.
        ActionListener fill = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbFormat.removeAllItems();
                CaptureDeviceInfo info = (CaptureDeviceInfo) cbDevice.getSelectedItem();
                if (info != null) {
                    for (Format f : info.getFormats()) {
                        if (kind.isInstance(f)) {
                            cbFormat.addItem(f);
                        }
                    }
                }
            }
        };
        cbDevice.addActionListener(fill);
        // Fills the format list once for the device already selected, since the items were added
        // before this listener existed.
        fill.actionPerformed(null);
    }

    /**
     * Takes the values shown as the chosen ones
     */
    private void keepValues() {
        audioEnabled = chkAudio.isSelected();
        videoEnabled = chkVideo.isSelected();
        // An empty device list gives a null selection, so the locator becomes null; the same holds
        // for an empty format list.
        CaptureDeviceInfo audio = (CaptureDeviceInfo) cbAudioDevice.getSelectedItem();
        CaptureDeviceInfo video = (CaptureDeviceInfo) cbVideoDevice.getSelectedItem();
        audioLocator = audio == null ? null : audio.getLocator();
        videoLocator = video == null ? null : video.getLocator();
        // The casts hold because linkFormats only puts formats of the matching class into each
        // format list, and select only adds the saved format of that same kind.
        audioFormat = (AudioFormat) cbAudioFormat.getSelectedItem();
        videoFormat = (VideoFormat) cbVideoFormat.getSelectedItem();
    }

    /**
     * Shows the chosen values in the lists, adding a saved device or format that is not listed
     */
    private void showValues() {
        chkAudio.setSelected(audioEnabled);
        chkVideo.setSelected(videoEnabled);
        // Selecting a device refills its format list through the linkFormats listener, which is
        // why select sets the device before the format.
        select(cbAudioDevice, cbAudioFormat, audioLocator, audioFormat);
        select(cbVideoDevice, cbVideoFormat, videoLocator, videoFormat);
        // Runs after select because select may add a saved device to an empty list; a box is
        // disabled only when its list is still empty.
        chkAudio.setEnabled(cbAudioDevice.getItemCount() > 0);
        chkVideo.setEnabled(cbVideoDevice.getItemCount() > 0);
    }

    /**
     * Devices are matched by the locator's text form. A locator not in the list is added as a new
     * entry named after it and holding only the saved format. A format not in the list after the
     * device change is appended and selected. A null locator or format leaves that selection as it
     * is.
     */
    private void select(JComboBox<CaptureDeviceInfo> cbDevice, JComboBox<Format> cbFormat, MediaLocator locator, Format format) {
        if (locator != null) {
            CaptureDeviceInfo found = null;
            for (int i = 0; i < cbDevice.getItemCount(); i++) {
                if (locator.toString().equals(String.valueOf(cbDevice.getItemAt(i).getLocator()))) {
                    found = cbDevice.getItemAt(i);
                }
            }
            if (found == null) {
                found = new CaptureDeviceInfo(locator.toString(), locator, format == null ? new Format[0] : new Format[]{format});
                cbDevice.addItem(found);
            }
            cbDevice.setSelectedItem(found);
        }
        if (format != null) {
            for (int i = 0; i < cbFormat.getItemCount(); i++) {
                // Matching uses Format.equals, not identity, so a saved format matches the listed
                // one with the same values.
                if (format.equals(cbFormat.getItemAt(i))) {
                    cbFormat.setSelectedIndex(i);
                    return;
                }
            }
            cbFormat.addItem(format);
            cbFormat.setSelectedItem(format);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Showing resets the widgets from the chosen values; hiding changes nothing, so only OK's
        // keepValues saves what the user set.
        if (b) {
            showValues();
        }
        super.setVisible(b);
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Takes a Boolean so a missing value (null) counts as disabled.
     */
    public void setAudioEnabled(Boolean audioEnabled) {
        this.audioEnabled = audioEnabled != null && audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled != null && videoEnabled;
    }

    public MediaLocator getAudioLocator() {
        return audioLocator;
    }

    /**
     * Not checked against the detected devices; showValues adds it to the device list if no listed
     * device has it.
     */
    public void setAudioLocator(MediaLocator audioLocator) {
        this.audioLocator = audioLocator;
    }

    public MediaLocator getVideoLocator() {
        return videoLocator;
    }

    public void setVideoLocator(MediaLocator videoLocator) {
        this.videoLocator = videoLocator;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * Shown at the next opening; added to the format list when the selected device does not offer
     * it.
     */
    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }
}
