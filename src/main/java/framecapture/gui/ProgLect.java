/*
 * Edits in place the two arrays it is given: pg, a fixed table of schedule places, and days, the
 * ticked week days. Adding a schedule fills the first null place of pg and the list model;
 * removing clears the places holding the selected schedules; each day check box writes its day
 * number or null into days. The caller keeps the arrays and sees every change at once, with no
 * save step; getPg returns the same table.
 */
package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;
import framecapture.modele.Programmation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * Window of the recording schedules: adds and removes schedules (time window, images per second)
 * and ticks the week days they apply to
 */
public class ProgLect extends FCFrame {

    private final Programmation[] pg;
    private final Integer[] days;
    /**
     * Shows the non-null places of pg; ajouter and supprimer keep it in step with the table.
     */
    private final DefaultListModel<Programmation> model = new DefaultListModel<>();
    private final JList<Programmation> list = new JList<>(model);
    /**
     * Start and end default to 08:00 and 18:00; images per second default to 2 and range from 1 to
     * 30 by steps of 1.
     */
    private final JSpinner debut = timeSpinner(8);
    private final JSpinner fin = timeSpinner(18);
    private final JSpinner fps = new JSpinner(new SpinnerNumberModel(2, 1, 30, 1));

    /**
     * @param pg table of the schedules, free places are null
     * @param days table of the selected days (0 = Sunday ... 6 = Saturday), free places are null
     */
    public ProgLect(Programmation[] pg, Integer[] days) {
        this.pg = pg;
        this.days = days;
        ResourceBundle bundle = GlobalFunctions.getAppBundle();
        setTitle(bundle.getString("Prinframe.jMenuItem15.text_1") + "-" + getTitle());
        // Hiding keeps the window and its edits for the next opening.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        for (Programmation p : pg) {
            if (p != null) {
                model.addElement(p);
            }
        }

        JPanel form = new JPanel(new FlowLayout(FlowLayout.LEFT));
        form.add(new JLabel(bundle.getString("ProgLect.lblStart.text")));
        form.add(debut);
        form.add(new JLabel(bundle.getString("ProgLect.lblEnd.text")));
        form.add(fin);
        form.add(new JLabel(bundle.getString("ProgLect.lblFps.text")));
        form.add(fps);
        JButton btnAdd = new JButton(bundle.getString("ProgLect.btnAdd.text"));
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ajouter();
            }
        });
        form.add(btnAdd);

        JButton btnRemove = new JButton(bundle.getString("ProgLect.btnRemove.text"));
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supprimer();
            }
        });
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel removePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        removePanel.add(btnRemove);
        listPanel.add(removePanel, BorderLayout.SOUTH);

        JPanel dayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dayPanel.add(new JLabel(bundle.getString("ProgLect.lblDays.text")));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int d = 0; d < 7; d++) {
            final int day = d;
            // getShortWeekdays is indexed from Calendar.SUNDAY (1), so d = 0 reads names[1],
            // Sunday, and d = 6 reads names[7], Saturday. The box writes into days[day], so days
            // needs at least seven places, place d holding d or null.
            final JCheckBox box = new JCheckBox(names[Calendar.SUNDAY + d], containsDay(d));
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    days[day] = box.isSelected() ? day : null;
                }
            });
            dayPanel.add(box);
        }

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(form, BorderLayout.NORTH);
        content.add(listPanel, BorderLayout.CENTER);
        content.add(dayPanel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(null);
    }

    public Programmation[] getPg() {
        return pg;
    }

    /**
     * @param day 0 = Sunday ... 6 = Saturday
     * @return true if the schedules apply to that day
     */
    public boolean containsDay(int day) {
        // Scans every place, so a day counts wherever it sits in the table, not only at its own
        // index.
        for (Integer d : days) {
            if (d != null && d == day) {
                return true;
            }
        }
        return false;
    }

    /** puts the schedule of the form in the first free place */
    private void ajouter() {
        // When no place is free, nothing is added or shown; the table never grows.
        for (int i = 0; i < pg.length; i++) {
            if (pg[i] == null) {
                // Times are stored as minutes after midnight, for example 08:30 gives 510.
                pg[i] = new Programmation(minutes(debut), minutes(fin), (Integer) fps.getValue());
                model.addElement(pg[i]);
                return;
            }
        }
    }

    /** frees the places of the selected schedules */
    private void supprimer() {
        // Places are matched by identity, so every place holding the selected object is cleared
        // before it leaves the list.
        for (Programmation p : list.getSelectedValuesList()) {
            for (int i = 0; i < pg.length; i++) {
                if (pg[i] == p) {
                    pg[i] = null;
                }
            }
            model.removeElement(p);
        }
    }

    /**
     * The model starts on today's date at the given hour and steps by minutes; only hour and
     * minute are shown, and only they are read back by minutes.
     */
    private static JSpinner timeSpinner(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        JSpinner spinner = new JSpinner(new SpinnerDateModel(c.getTime(), null, null, Calendar.MINUTE));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "HH:mm"));
        return spinner;
    }

    /** the spinner's time, in minutes after midnight */
    private static int minutes(JSpinner spinner) {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) spinner.getValue());
        // Example: 18:05 gives 18 * 60 + 5 = 1085.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
