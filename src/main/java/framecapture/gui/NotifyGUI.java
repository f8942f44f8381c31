package framecapture.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import tools.GlobalFunctions;

/**
 * Pop-up notification shown for a few seconds at the bottom right of the screen.
 * Clicking it brings the parent window back.
 * Can be used from any thread: the window is built and shown on the event dispatch thread.
 */
public class NotifyGUI {

    private static final int DEFAULT_SECONDS = 6;
    /** notifications on screen, stacked upwards from the bottom right corner */
    private static final List<JWindow> shown = new ArrayList<JWindow>();

    private Frame parent;
    private String title;
    private String message;

    /**
     * Constructor
     *
     * @param parent window to bring back when the notification is clicked (may be null)
     * @param title title of the notification
     * @param message text of the notification, plain or HTML
     */
    public NotifyGUI(Frame parent, String title, String message) {
        this.parent = parent;
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
    }

    /**
     * Shows the notification
     *
     * @param p number of seconds it stays on screen, -1 for the default
     */
    public void prompt(int p) {
        final int seconds = p > 0 ? p : DEFAULT_SECONDS;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                show(seconds);
            }
        });
    }

    private void show(int seconds) {
        final JWindow win = new JWindow();
        win.setAlwaysOnTop(true);
        win.setFocusableWindowState(false);

        JLabel lblTitle = new JLabel(title.trim(), GlobalFunctions.getAppIconImage(), JLabel.LEFT);
        lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
        JLabel lblMessage = new JLabel("<html><div style='width:230px'>" + toHtml(message) + "</div></html>");

        JPanel pan = new JPanel(new BorderLayout(0, 6));
        pan.setBackground(new Color(255, 255, 225));
        pan.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        pan.add(lblTitle, BorderLayout.NORTH);
        pan.add(lblMessage, BorderLayout.CENTER);
        win.getContentPane().add(pan);
        win.pack();

        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int bottom = screen.y + screen.height - 10;
        for (JWindow w : shown) {
            bottom = Math.min(bottom, w.getY() - 5);
        }
        win.setLocation(screen.x + screen.width - win.getWidth() - 10, bottom - win.getHeight());
        shown.add(win);

        final Timer timer = new Timer(seconds * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shown.remove(win);
                win.dispose();
            }
        });
        timer.setRepeats(false);

        pan.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                timer.stop();
                shown.remove(win);
                win.dispose();
                if (parent != null) {
                    parent.setVisible(true);
                    parent.setState(Frame.NORMAL);
                    parent.toFront();
                }
            }
        });

        win.setVisible(true);
        timer.start();
    }

    /**
     * @return the message as an HTML fragment: HTML is kept without its html/body tags, plain text is escaped
     */
    private static String toHtml(String s) {
        if (s.trim().startsWith("<")) {
            return s.replaceAll("(?i)</?(html|head|body)[^>]*>", "");
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
