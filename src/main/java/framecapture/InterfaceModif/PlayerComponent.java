/*
 * Drives one JMF Player from a small Swing bar: a play/pause toggle, a stop that rewinds to zero,
 * a position slider with a time label, and a volume slider. setPl attaches the player and a close
 * listener, then starts a 500 ms timer whose ticks call refresh. refresh turns the controls on or
 * off and redraws the position and label from the player's state. When the player is closed, the
 * listener lets it go on the event thread, so the controls turn off. stop halts both the player
 * and the timer.
 */
package framecapture.InterfaceModif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Duration;
import javax.media.GainControl;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.GlobalFunctions;

/**
 * Control bar of a Player: play/pause, stop, position (drag to seek), time and length, volume
 */
public class PlayerComponent extends JPanel {

    /**
     * Null until setPl is given a player, and again after that player is closed; refresh disables
     * the controls that use it while it is null.
     */
    private Player pl = null;
    private final JButton btnPlay = new JButton();
    private final JButton btnStop = new JButton();
    /**
     * Position in thousandths of the media length, from 0 to 1000.
     */
    private final JSlider progressBar = new JSlider(0, 1000, 0);
    private final JLabel lblLength = new JLabel("00:00 / 00:00");
    private final JSlider volume = new JSlider(0, 100, 100);
    private final ResourceBundle bundle = GlobalFunctions.getAppBundle();
    /**
     * Ticks every 500 ms to call refresh; it runs from setPl or Play until stop is called or the
     * player closes.
     */
    private final Timer timer;
    /** a closed player (the call ended) is let go: its controls no longer answer */
    private final ControllerListener closeListener = new ControllerListener() {
        public void controllerUpdate(final ControllerEvent ce) {
            if (ce instanceof ControllerClosedEvent) {
                // Controller events come from JMF's threads, so the Swing work is moved onto the
                // event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Only the current player is dropped: if setPl has since replaced the
                        // closed player, the new one is left alone.
                        if (pl == ce.getSourceController()) {
                            timer.stop();
                            pl = null;
                            refresh();
                        }
                    }
                });
            }
        }
    };

    public PlayerComponent() {
        setLayout(new BorderLayout());
        btnPlay.setText(bundle.getString("PlayerComponent.btnPlay.text"));
        btnStop.setText(bundle.getString("PlayerComponent.btnStop.text"));
        JPanel position = new JPanel(new BorderLayout(4, 0));
        position.setOpaque(false);
        progressBar.setOpaque(false);
        position.add(progressBar, BorderLayout.CENTER);
        position.add(lblLength, BorderLayout.EAST);
        add(position, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        buttons.setOpaque(false);
        buttons.add(btnPlay);
        buttons.add(btnStop);
        add(buttons, BorderLayout.CENTER);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        right.setOpaque(false);
        right.add(new JLabel(bundle.getString("PlayerComponent.lblVolume.text")));
        volume.setOpaque(false);
        volume.setPreferredSize(new Dimension(70, volume.getPreferredSize().height));
        right.add(volume);
        add(right, BorderLayout.EAST);

        // Play and Stop are enabled only while pl is set, so pl is not null here; pausing leaves
        // the timer running, which keeps the label current.
        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (pl.getState() == Player.Started) {
                    pl.stop();
                } else {
                    pl.start();
                    timer.start();
                }
                refresh();
            }
        });
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pl.stop();
                try {
                    // Rewinding to zero after stopping makes the next Play start from the
                    // beginning; a seek the player refuses is only printed.
                    pl.setMediaTime(new Time(0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                refresh();
            }
        });
        progressBar.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                double length = pl == null ? 0 : pl.getDuration().getSeconds();
                // Seeks only while the user drags, so values written by refresh do not seek back;
                // with a length of 120 s and the slider at 250, the media goes to 30 s.
                if (progressBar.getValueIsAdjusting() && length > 0 && pl.getDuration() != Duration.DURATION_UNKNOWN) {
                    pl.setMediaTime(new Time(length * progressBar.getValue() / 1000));
                }
            }
        });
        volume.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                GainControl gain = pl == null ? null : pl.getGainControl();
                if (gain != null) {
                    // The slider's 0 to 100 becomes a gain of 0.0 to 1.0, so 40 gives 0.4.
                    gain.setLevel(volume.getValue() / 100f);
                }
            }
        });
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        refresh();
    }

    /**
     * @param pl the Player these controls drive
     */
    public void setPl(Player pl) {
        this.pl = pl;
        if (pl != null) {
            pl.addControllerListener(closeListener);
        }
        GainControl gain = pl == null ? null : pl.getGainControl();
        if (gain != null) {
            // The slider starts at the player's current gain, so 0.75 shows as 75.
            volume.setValue(Math.round(gain.getLevel() * 100));
        }
        refresh();
        if (pl != null) {
            timer.start();
        }
    }

    public JSlider getProgressBar() {
        return progressBar;
    }

    public JLabel getLblLength() {
        return lblLength;
    }

    /**
     * Stops the player and the refreshing of the controls
     */
    public void stop() {
        timer.stop();
        if (pl != null) {
            pl.stop();
        }
    }

    /** shows the player's state, position and length */
    private void refresh() {
        boolean hasPlayer = pl != null;
        btnPlay.setEnabled(hasPlayer);
        btnStop.setEnabled(hasPlayer);
        // The volume slider stays off for a player without a gain control.
        volume.setEnabled(hasPlayer && pl.getGainControl() != null);
        if (!hasPlayer) {
            progressBar.setEnabled(false);
            return;
        }
        btnPlay.setText(bundle.getString(pl.getState() == Player.Started ? "PlayerComponent.btnPause.text" : "PlayerComponent.btnPlay.text"));
        Time duration = pl.getDuration();
        // An unknown, unbounded or zero length disables seeking and shows "--:--", which also
        // keeps the division below from dividing by zero.
        boolean known = duration != Duration.DURATION_UNKNOWN && duration != Duration.DURATION_UNBOUNDED && duration.getSeconds() > 0;
        double position = pl.getMediaTime().getSeconds();
        progressBar.setEnabled(known);
        // The slider is not touched while the user drags it, so the thumb follows the hand; a
        // position of 45 s out of 180 s sets it to 250.
        if (known && !progressBar.getValueIsAdjusting()) {
            progressBar.setValue((int) (1000 * position / duration.getSeconds()));
        }
        lblLength.setText(temps(position) + " / " + (known ? temps(duration.getSeconds()) : "--:--"));
    }

    private static String temps(double seconds) {
        // Fractions are dropped, so 125.7 s becomes "02:05"; 100 minutes or more print with three
        // digits.
        int s = (int) seconds;
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}
