package framecapture.InterfaceModif;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * Generic dialog for this application: a content above OK / Cancel buttons.
 * After it is closed, isValidated() tells whether the user pressed OK.
 * @see JDialog
 */
public class FCDialog extends JDialog
{

    private boolean validated = false;

    /**
     * Constructor
     *
     * @param owner the owner window
     * @param modal true to block until the dialog is closed
     * @param title title of the dialog
     * @param content what the dialog shows
     */
    public FCDialog(Frame owner, boolean modal, String title, Component content)
    {
        super(owner, title, modal);
        this.setIconImage(GlobalFunctions.getAppIconImage().getImage());
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        JButton btnOk = new JButton(GlobalFunctions.getAppBundle().getString("FCDialog.btnOk.text"));
        JButton btnCancel = new JButton(GlobalFunctions.getAppBundle().getString("FCDialog.btnCancel.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validated = true;
                setVisible(false);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panButtons.add(btnOk);
        panButtons.add(btnCancel);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(panButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOk);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the dialog; a new showing is not validated until OK is pressed
     */
    @Override
    public void setVisible(boolean b)
    {
        if (b) {
            validated = false;
        }
        super.setVisible(b);
    }

    /**
     * @return true if the last showing was closed with OK
     */
    public boolean isValidated()
    {
        return validated;
    }
}
