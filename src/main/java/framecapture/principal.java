/*
 * Edits the user's settings held by the shared configuration from Main.getConf(). setVisible(true)
 * copies the configuration into the fields and spinners, and the two browse buttons replace the
 * chosen storage folder or ring tone file. Save writes everything back, saves it to the
 * configuration file through GlobalFunctions and rebuilds the contact from those values. Save and
 * Cancel both only hide the window, so the same instance is reused and refilled from the
 * configuration each time it opens, and edits left by Cancel are overwritten then.
 */
package framecapture;

import framecapture.InterfaceModif.FCFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import tools.GlobalFunctions;

/**
 * Settings window: my name, e-mail, password, storage folder, ring tone and the surveillance
 * detection level and start delay. Save writes them to the configuration file.
 *
 * @see MyConfigurations
 */
public class principal extends FCFrame {

    private ResourceBundle bundle = GlobalFunctions.getAppBundle();
    private JTextField txtName = new JTextField(25);
    private JTextField txtEmail = new JTextField(25);
    private JPasswordField txtPassword = new JPasswordField(25);
    private JTextField txtStorage = new JTextField(25);
    private JTextField txtRingTone = new JTextField(25);
    /**
     * Detection level, from 0 to 100 in steps of 1; the configuration stores it as text.
     */
    private JSpinner spNiv = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
    /**
     * Start delay, from 0 to 3600 in steps of 1, also stored as text.
     */
    private JSpinner spDelai = new JSpinner(new SpinnerNumberModel(0, 0, 3600, 1));
    /**
     * The folder and tone picked in this window are written to the configuration only by save(),
     * and setVisible(true) resets them from it.
     */
    private File storageDoc = null;
    private File audioFile = null;

    /**
     * Constructor
     */
    public principal() {
        setTitle(bundle.getString("principal.title") + " - " + APPNAME_AND_VERSION);
        // Both paths are read-only, so they change only through the browse buttons, which keep
        // storageDoc and audioFile in step with the text shown.
        txtStorage.setEditable(false);
        txtRingTone.setEditable(false);

        JButton btnStorage = new JButton(bundle.getString("principal.btnBrowse.text"));
        btnStorage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Fchooser fc = new Fchooser(bundle.getString("principal.btnChoose.text"), null, null,
                        bundle.getString("principal.lblStorage.text"), 1);
                // A null result means no selection was made, so the previous folder stays.
                if (fc.getFalert() != null) {
                    storageDoc = fc.getFalert();
                    txtStorage.setText(storageDoc.getAbsolutePath());
                }
            }
        });
        JButton btnRingTone = new JButton(bundle.getString("principal.btnBrowse.text"));
        btnRingTone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Fchooser fc = new Fchooser(bundle.getString("principal.btnChoose.text"), bundle.getString("principal.soundFiles.text"),
                        new String[]{"wav", "au", "aiff"}, bundle.getString("principal.lblRingTone.text"), 0, false);
                if (fc.getFalert() != null) {
                    audioFile = fc.getFalert();
                    txtRingTone.setText(audioFile.getAbsolutePath());
                }
            }
        });
        JButton btnSave = new JButton(bundle.getString("principal.btnSave.text"));
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Saves before hiding, since hiding reloads nothing.
                save();
                setVisible(false);
            }
        });
        JButton btnCancel = new JButton(bundle.getString("principal.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        JPanel panFields = new JPanel(new GridBagLayout());
        panFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(panFields, 0, "principal.lblName.text", txtName, null);
        addRow(panFields, 1, "principal.lblEmail.text", txtEmail, null);
        addRow(panFields, 2, "principal.lblPassword.text", txtPassword, null);
        addRow(panFields, 3, "principal.lblStorage.text", txtStorage, btnStorage);
        addRow(panFields, 4, "principal.lblRingTone.text", txtRingTone, btnRingTone);
        addRow(panFields, 5, "principal.lblNiv.text", spNiv, null);
        addRow(panFields, 6, "principal.lblDelai.text", spDelai, null);
        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panButtons.add(btnSave);
        panButtons.add(btnCancel);
        getContentPane().add(panFields, BorderLayout.CENTER);
        getContentPane().add(panButtons, BorderLayout.SOUTH);
        // Pressing Enter in any field triggers Save.
        getRootPane().setDefaultButton(btnSave);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Lays out row y from left to right: the label from the bundle key, then the field, then the
     * optional button. Only the field gets horizontal fill and weight 1, so it takes all the extra
     * width, and the button's constraints are set back to no fill and zero weight.
     */
    private void addRow(JPanel pan, int y, String key, JComponent field, JButton btn) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        pan.add(new JLabel(bundle.getString(key)), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        pan.add(field, c);
        if (btn != null) {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            pan.add(btn, c);
        }
    }

    /**
     * Shows the current settings each time the window is opened
     */
    @Override
    public void setVisible(boolean b) {
        // Only opening the window reloads it; hiding leaves the field contents as they are until
        // the next opening.
        if (b) {
            MyConfigurations conf = Main.getConf();
            txtName.setText(conf.getNompre());
            txtEmail.setText(conf.getEmail());
            txtPassword.setText(conf.getPassword());
            storageDoc = conf.getStorageDoc();
            txtStorage.setText(storageDoc.getAbsolutePath());
            audioFile = conf.getAudioFile();
            // When no ring tone is configured, the field shows an empty path instead of failing.
            txtRingTone.setText(audioFile == null ? "" : audioFile.getAbsolutePath());
            spNiv.setValue(toInt(conf.getNiv()));
            spDelai.setValue(toInt(conf.getDelaiLancementVideoSuv()));
        }
        super.setVisible(b);
    }

    /**
     * Parses a stored number for the spinners: " 15 " gives 15, while null, empty or non-numeric
     * text such as "abc" gives 0, because every exception is caught.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the settings to the configuration and its file, and updates my contact card
     */
    private void save() {
        MyConfigurations conf = Main.getConf();
        conf.setNompre(txtName.getText().trim());
        conf.setEmail(txtEmail.getText().trim());
        conf.setPassword(new String(txtPassword.getPassword()));
        // Creates the storage folder, with any missing parents, before it is recorded.
        storageDoc.mkdirs();
        conf.setStorageDoc(storageDoc);
        if (audioFile != null) {
            // A new player is built only for a tone that differs from the configured one; an
            // unchanged tone keeps the current player.
            if (!audioFile.equals(conf.getAudioFile())) {
                // the ring player is made at start-up: hand it the new tone
                try {
                    MessageManager.setPl(Manager.createPlayer(new MediaLocator("file:" + audioFile.getAbsolutePath())));
                } catch (Exception e) {
                    e.printStackTrace();
                    //the tone that rings is kept
                    JOptionPane.showMessageDialog(this, "No player. Un able to load call song.", "No player. ", JOptionPane.ERROR_MESSAGE);
                    // Going back to the configured tone keeps the saved file matching the player
                    // that still rings.
                    audioFile = conf.getAudioFile();
                }
            }
            conf.setAudioFile(audioFile);
        }
        // Spinner values are Integers, so a level of 15 is stored as the text "15".
        conf.setNiv(spNiv.getValue().toString());
        conf.setDelaiLancementVideoSuv(spDelai.getValue().toString());
        // The file is written before the contact is rebuilt from the updated values.
        GlobalFunctions.SaveConfigurations(conf);
        conf.loadContactFromCurrentValues();
    }
}
