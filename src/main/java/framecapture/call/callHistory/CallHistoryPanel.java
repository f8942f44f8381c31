/*
 * Shows the call history file as a read-only table of type, contact, date and length, newest
 * first. A hierarchy listener calls reload whenever the panel becomes showing, so each showing
 * reads the file again. reload empties the model, then refills it from the sorted entries.
 */
package framecapture.call.callHistory;

import framecapture.MyConfigurations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import tools.GlobalFunctions;

/**
 * List of the missed and past calls kept in the call history file, newest first.
 * It reads the file again each time it is shown.
 *
 * @see CallHistory
 */
public class CallHistoryPanel extends JPanel {

    private DefaultTableModel model;

    /**
     * Constructor
     */
    public CallHistoryPanel() {
        super(new BorderLayout());
        ResourceBundle bundle = GlobalFunctions.getAppBundle();
        // The model starts with no rows, and its cells are not editable, so the table only
        // displays.
        model = new DefaultTableModel(new Object[]{
            bundle.getString("CallHistoryPanel.colType.text"), bundle.getString("CallHistoryPanel.colContact.text"),
            bundle.getString("CallHistoryPanel.colDate.text"), bundle.getString("CallHistoryPanel.colDuration.text")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(model);
        // The contact and date columns get more width than the type and duration columns.
        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setPreferredWidth(150);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 300));
        add(scroll, BorderLayout.CENTER);
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // The listener also fires when the panel is hidden; the isShowing test limits
                // reload to the moment the panel appears.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    reload();
                }
            }
        });
    }

    /**
     * Reads the history file and fills the table
     */
    private void reload() {
        ResourceBundle bundle = GlobalFunctions.getAppBundle();
        List<CallHistory> entries = new ArrayList<CallHistory>();
        for (CallHistory ch : new CallHistory().getAll(MyConfigurations.getMissedCallFileList(), null, null)) {
            // Entries without a date are skipped, since both the sort and the date column need
            // one.
            if (ch != null && ch.date != null) {
                entries.add(ch);
            }
        }
        Collections.sort(entries, new Comparator<CallHistory>() {
            public int compare(CallHistory a, CallHistory b) {
                // Comparing b to a puts the newest first.
                return b.date.compareTo(a.date);
            }
        });
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Clears the rows of the previous showing so that entries are not listed twice.
        model.setRowCount(0);
        for (CallHistory ch : entries) {
            // the other party is always calledUser: a missed call is saved as (me, caller)
            String contact = ch.calledUser == null ? "" : (ch.calledUser.getContactName() + " " + ch.calledUser.getSurname()).trim()
                    + " (" + ch.calledUser.getIpAdresse() + ")";
            String duration = "";
            // Only calls that took place get a length; missed calls leave the cell empty.
            if (ch.type == CallHistoryInt.EmittedCallType && ch.duration != null) {
                // The length is held as a Date whose milliseconds are the duration: 3725000 ms
                // gives 3725 s, shown as "1:02:05".
                long s = ch.duration.getTime() / 1000;
                duration = String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
            }
            // Any type other than MissedCallType is labelled as a call that took place.
            model.addRow(new Object[]{
                bundle.getString(ch.type == CallHistoryInt.MissedCallType ? "CallHistoryPanel.missed.text" : "CallHistoryPanel.emitted.text"),
                contact, df.format(ch.date), duration});
        }
    }
}
