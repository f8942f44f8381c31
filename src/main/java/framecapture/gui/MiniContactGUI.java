package framecapture.gui;

import framecapture.modele.Contact;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One participant of a group conversation: a row with the contact's status icon and name.
 *
 * @see ContactGroupGUI
 */
public class MiniContactGUI extends JPanel {

    private Contact cnt;
    private JLabel lblIcon;

    /**
     * Constructor
     *
     * @param cnt the participant
     */
    public MiniContactGUI(Contact cnt) {
        super(new BorderLayout());
        this.cnt = cnt;
        lblIcon = new JLabel(cnt.getContactName() + " " + cnt.getSurname());
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(lblIcon, BorderLayout.CENTER);
    }

    /**
     * Keeps the row at its own height in the participants' list
     */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    public JLabel getLblIcon() {
        return lblIcon;
    }

    public Contact getCnt() {
        return cnt;
    }
}
