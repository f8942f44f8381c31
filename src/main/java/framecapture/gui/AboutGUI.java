/*
 * Builds a fixed-size window with the application icon, name and version, a short description, and
 * a help link that opens in the desktop browser when clicked. Close only hides the window.
 */
package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * About box: name and version of the application and the link to its online help.
 */
public class AboutGUI extends FCFrame {

    /** address of the online help */
    public static String helpLink = "http://framecapture.sourceforge.net/";

    /**
     * Constructor
     */
    public AboutGUI() {
        // Closing hides the window rather than disposing it, so the same instance can be shown
        // again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        JLabel lblName = new JLabel(APPNAME_AND_VERSION, GlobalFunctions.getAppIconImage(), JLabel.CENTER);
        lblName.setFont(lblName.getFont().deriveFont(Font.BOLD, 16f));
        JLabel lblDescription = new JLabel(GlobalFunctions.getAppBundle().getString("AboutGUI.lblDescription.text"), JLabel.CENTER);
        // The HTML only draws the link; clicks are handled by the mouse listener below.
        JLabel lblLink = new JLabel("<html>" + GlobalFunctions.getAppBundle().getString("AboutGUI.lblLink.text")
                + " <a href='" + helpLink + "'>" + helpLink + "</a></html>", JLabel.CENTER);
        lblLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Reacting on release rather than on click still opens the help when the mouse moves
        // slightly between press and release.
        lblLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                openHelp();
            }
        });

        JButton btnClose = new JButton(GlobalFunctions.getAppBundle().getString("AboutGUI.btnClose.text"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        // One column with any number of rows, 8 pixels apart.
        JPanel panText = new JPanel(new GridLayout(0, 1, 0, 8));
        panText.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
        panText.add(lblName);
        panText.add(lblDescription);
        panText.add(lblLink);
        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panButtons.add(btnClose);
        getContentPane().add(panText, BorderLayout.CENTER);
        getContentPane().add(panButtons, BorderLayout.SOUTH);
        // The window keeps the size that pack gives it.
        setResizable(false);
        pack();
        // A null reference centres the window on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Opens the help link in the browser, where the desktop has one
     */
    private void openHelp() {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        // Without a desktop or a browse action, a click on the link does nothing.
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                // A malformed address or a failing browser is only printed, and the window stays
                // open.
                desktop.browse(new URL(helpLink).toURI());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
