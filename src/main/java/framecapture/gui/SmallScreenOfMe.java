/*
 * Panel that starts the webcam the first time it is shown and then puts the video player's picture
 * in its centre. A hierarchy listener sees the panel become visible and runs
 * DeviceConnections.startVideo and then addScreen on a background thread. The started and starting
 * flags are checked so that a new start is launched only when neither is set. addScreen can also
 * be called directly; it sets started once a player exists and swaps the picture in on the Swing
 * event thread.
 */
package framecapture.gui;

import framecapture.DeviceConnections;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.media.Player;
import javax.swing.JPanel;

/**
 * Small live preview of my own webcam: shows the picture of DeviceConnections' video player.
 * Shown before the camera runs, it starts the camera.
 */
public class SmallScreenOfMe extends JPanel {

    /** the preview player's visual component */
    public Component playerComponent = null;
    private boolean started = false;
    private boolean starting = false;

    public SmallScreenOfMe() {
        setLayout(new BorderLayout());
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Hierarchy events fire on many changes (parent, visibility, display); isShowing
                // is true only when the panel and all its ancestors are on screen, and the flags
                // stop a second start while one is running or done.
                if (isShowing() && !started && !starting) {
                    starting = true;
                    new Thread(new Runnable() {
                        public void run() {
                            DeviceConnections.startVideo();
                            // started is already true if addScreen was called from elsewhere
                            // meanwhile, so the picture is not added twice.
                            if (!started) {
                                addScreen();
                            }
                            // If startVideo left no player, addScreen returned without setting
                            // started, so clearing starting lets the next hierarchy change try
                            // again.
                            starting = false;
                        }
                    }, "webcam preview").start();
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Shows the picture of DeviceConnections' video player, if it exists
     */
    public void addScreen() {
        final Player pl = DeviceConnections.getVidPl();
        if (pl == null) {
            return;
        }
        // Set on the calling thread before the visual component is checked on the event thread.
        started = true;
        // Swing components may only be changed on the event dispatch thread, and this method may
        // run on the preview thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Component vc = pl.getVisualComponent();
                if (vc == null) {
                    return;
                }
                // Drops any earlier player component so only the current picture fills the centre.
                removeAll();
                playerComponent = vc;
                add(playerComponent, BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        });
    }
}
