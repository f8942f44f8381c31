package framecapture.gui;

import framecapture.modele.Contact;

import java.awt.FlowLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXBusyLabel;

import tools.GlobalFunctions;

/**
 * Waiting panel shown while a contact is being called: "calling name (ip)" with a busy indicator.
 *
 * @see Call
 */
public class CallLoadingForm extends JPanel {

    private JXBusyLabel busy;

    /**
     * Constructor
     *
     * @param ctc the contact being called
     */
    public CallLoadingForm(Contact ctc) {
        super(new FlowLayout(FlowLayout.LEFT, 10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        String name = (ctc.getContactName() + " " + ctc.getSurname()).trim();
        busy = new JXBusyLabel();
        add(busy);
        add(new JLabel(MessageFormat.format(GlobalFunctions.getAppBundle().getString("CallLoadingForm.lblCalling.text"),
                name, ctc.getIpAdresse())));
        // the animation runs only while the panel is on screen
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    busy.setBusy(isShowing());
                }
            }
        });
    }
}
