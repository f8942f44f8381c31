/*
 * Shows a hint, a grid of four ImagePanel items (three images loaded from the classpath, then one
 * text item) and a text field. A click on an item selects it with a blue border; another click on
 * it clears the selection, and a click on another item moves it, while getSelectedItem reports the
 * current one to whatever draws on the screen. The text field drives the text item: each document
 * change copies the whole field text into it, which repaints it.
 */
package framecapture.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tools.GlobalFunctions;

/**
 * Palette of the objects (images and a text) to put over the webcam screen: click one to select it,
 * then draw its frame with the mouse on the screen
 */
public class Panobjet extends JPanel {

    /**
     * Null when nothing is selected; at most one item has the blue border at a time.
     */
    private ImagePanel selectedItem = null;
    private final ImagePanel textItem = new ImagePanel();
    private final JTextField txtText = new JTextField();

    public Panobjet() {
        ResourceBundle bundle = GlobalFunctions.getAppBundle();
        setLayout(new BorderLayout(4, 4));
        JTextArea hint = new JTextArea(bundle.getString("Panobjet.lblHint.text"));
        hint.setLineWrap(true);
        hint.setWrapStyleWord(true);
        hint.setEditable(false);
        hint.setFocusable(false);
        hint.setOpaque(false);
        add(hint, BorderLayout.NORTH);

        JPanel items = new JPanel(new GridLayout(0, 4, 6, 6));
        items.setOpaque(false);
        // The three images are loaded as objet1.png to objet3.png from the framecapture/image
        // resources.
        for (int i = 1; i <= 3; i++) {
            ImagePanel item = new ImagePanel();
            item.setImage(new ImageIcon(getClass().getResource("/framecapture/image/objet" + i + ".png")).getImage());
            addItem(items, item);
        }
        textItem.setChaine(bundle.getString("Panobjet.txtText.text"));
        addItem(items, textItem);
        add(items, BorderLayout.CENTER);

        JPanel textPanel = new JPanel(new BorderLayout(4, 4));
        textPanel.setOpaque(false);
        textPanel.add(new JLabel(bundle.getString("Panobjet.lblText.text")), BorderLayout.WEST);
        // The field starts with the item's default text; all three document events copy the whole
        // text, so typing, deleting and attribute changes all keep the item in step.
        txtText.setText(textItem.getChaine());
        txtText.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textItem.setChaine(txtText.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                textItem.setChaine(txtText.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                textItem.setChaine(txtText.getText());
            }
        });
        textPanel.add(txtText, BorderLayout.CENTER);
        add(textPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    /**
     * @return the selected object, null when none is selected
     */
    public ImagePanel getSelectedItem() {
        return selectedItem;
    }

    /** adds an item that a click selects (or unselects) */
    private void addItem(JPanel items, final ImagePanel item) {
        // Gray 64x64 opaque tile with a light gray border, the unselected look.
        item.setOpaque(true);
        item.setBackground(Color.GRAY);
        item.setPreferredSize(new Dimension(64, 64));
        item.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 3));
        item.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The previous item's border is reset first. Example: with A selected, clicking A
                // leaves none selected; clicking B instead moves the blue border to B.
                if (selectedItem != null) {
                    selectedItem.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 3));
                }
                selectedItem = selectedItem == item ? null : item;
                if (selectedItem != null) {
                    selectedItem.setBorder(BorderFactory.createLineBorder(Color.BLUE, 3));
                }
            }
        });
        items.add(item);
    }
}
