package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tools.GlobalFunctions;

/**
 * Small window showing the progress (0 to 100) of a file being sent or received.
 * The transfer thread updates the bar and closes the window.
 *
 * @see tools.FileStreamTransfer
 * @see tools.FileStreamReception
 */
public class TransferFileGUI extends FCFrame {

    private JLabel lblTitle;
    private JProgressBar pgrBr;

    /**
     * Constructor
     */
    public TransferFileGUI() {
        lblTitle = new JLabel(GlobalFunctions.getAppBundle().getString("TransferFileGUI.lblTitle.text"));
        pgrBr = new JProgressBar(0, 100);
        pgrBr.setStringPainted(true);

        JPanel pan = new JPanel(new BorderLayout(0, 8));
        pan.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pan.add(lblTitle, BorderLayout.NORTH);
        pan.add(pgrBr, BorderLayout.CENTER);
        getContentPane().add(pan);
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
    }

    public JLabel getLblTitle() {
        return lblTitle;
    }

    public JProgressBar getPgrBr() {
        return pgrBr;
    }
}
