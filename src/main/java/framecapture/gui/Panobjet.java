package framecapture.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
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

    private static final int SIZE = 96;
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
        for (int i = 0; i < 6; i++) {
            ImagePanel item = new ImagePanel();
            item.setImage(drawShape(i));
            addItem(items, item);
        }
        textItem.setChaine(bundle.getString("Panobjet.txtText.text"));
        addItem(items, textItem);
        add(items, BorderLayout.CENTER);

        JPanel textPanel = new JPanel(new BorderLayout(4, 4));
        textPanel.setOpaque(false);
        textPanel.add(new JLabel(bundle.getString("Panobjet.lblText.text")), BorderLayout.WEST);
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
        item.setOpaque(true);
        item.setBackground(Color.GRAY);
        item.setPreferredSize(new Dimension(64, 64));
        item.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 3));
        item.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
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

    /** the palette's images: ring, frame, arrow, recording dot, star, speech bubble */
    private BufferedImage drawShape(int shape) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(8));
        switch (shape) {
            case 0:
                g.setColor(Color.RED);
                g.draw(new Ellipse2D.Double(6, 6, SIZE - 12, SIZE - 12));
                break;
            case 1:
                g.setColor(Color.RED);
                g.drawRect(6, 6, SIZE - 12, SIZE - 12);
                break;
            case 2:
                g.setColor(Color.YELLOW);
                g.fillPolygon(new Polygon(new int[]{4, 56, 56, 92, 56, 56, 4}, new int[]{36, 36, 12, 48, 84, 60, 60}, 7));
                break;
            case 3:
                g.setColor(Color.RED);
                g.fill(new Ellipse2D.Double(16, 16, SIZE - 32, SIZE - 32));
                break;
            case 4:
                Polygon star = new Polygon();
                for (int i = 0; i < 10; i++) {
                    double r = i % 2 == 0 ? SIZE / 2 - 4 : SIZE / 5;
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    star.addPoint((int) (SIZE / 2 + r * Math.cos(a)), (int) (SIZE / 2 + r * Math.sin(a)));
                }
                g.setColor(Color.ORANGE);
                g.fillPolygon(star);
                break;
            default:
                RoundRectangle2D bubble = new RoundRectangle2D.Double(6, 8, SIZE - 12, SIZE - 36, 30, 30);
                Polygon tail = new Polygon(new int[]{24, 44, 18}, new int[]{SIZE - 30, SIZE - 30, SIZE - 6}, 3);
                g.setColor(Color.WHITE);
                g.fill(bubble);
                g.fillPolygon(tail);
                g.setColor(Color.BLACK);
                g.setStroke(new BasicStroke(3));
                g.draw(bubble);
                break;
        }
        g.dispose();
        return img;
    }
}
