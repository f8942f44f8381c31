package framecapture.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * One overlay object, an image or a text: drawn at its bounds over a VideoScreen, or as an item of the Panobjet palette
 */
public class ImagePanel extends JPanel {

    private Image image = null;
    private String chaine = null;

    public ImagePanel() {
        setOpaque(false);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public String getChaine() {
        return chaine;
    }

    public void setChaine(String chaine) {
        this.chaine = chaine;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintItem(g, 0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the image stretched to the box, then the text (white, shadowed) as large as the box allows
     */
    void paintItem(Graphics g, int x, int y, int w, int h) {
        if (image != null) {
            g.drawImage(image, x, y, w, h, null);
        }
        if (chaine != null && !chaine.isEmpty()) {
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, h * 3 / 4));
            int width = g.getFontMetrics(font).stringWidth(chaine);
            if (width > w * 9 / 10) {
                font = font.deriveFont(Math.max(8f, font.getSize2D() * w * 9 / 10 / width));
            }
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int tx = x + (w - fm.stringWidth(chaine)) / 2;
            int ty = y + (h - fm.getHeight()) / 2 + fm.getAscent();
            g.setColor(Color.BLACK);
            g.drawString(chaine, tx + 1, ty + 1);
            g.setColor(Color.WHITE);
            g.drawString(chaine, tx, ty);
        }
    }
}
