/*
 * Records call events in a Java-serialized array of CallHistory objects stored in the missed-call
 * file. add fills in this entry's fields, reads the existing array through getAll, and rewrites
 * the file through saveMissedCall with this entry appended. Failures are printed, and a failed
 * save also shows a dialog. The inherited fields calledUser, callingUser, date, duration, isRead
 * and type are set by add.
 */
package framecapture.call.callHistory;

import framecapture.MyConfigurations;
import framecapture.gui.ContactList;
import framecapture.modele.Contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * A call history entry, stored with the other entries in a history file.
 * 
 * @see CallHistoryInt
 */
public class CallHistory extends CallHistoryInt {

    //the version that the saved call history was written with
    private static final long serialVersionUID = -3553889355402065216L;
    String message = "";

    /**
     * Save missed call
     * 
     * @param fileDest
     * @param missedCallList
     */
    public void saveMissedCall(File fileDest, final CallHistory[] missedCallList) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileDest));
            int nbr = 0;
            for (final CallHistory mis : missedCallList) {
                if (mis != null) {
                    nbr++;
                }
            }
            // The extra slot holds this object, placed after the copied entries.
            CallHistory[] miss = new CallHistory[nbr + 1];
            nbr = 0;
            for (final CallHistory mis : missedCallList) {
                if (mis != null) {
                    miss[nbr] = mis;
                    nbr++;
                }
            }
            miss[nbr] = this;
            out.writeObject(miss);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                JOptionPane.showMessageDialog(null, "Enregistrement échoue");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after success or failure; if the stream was never opened, the resulting exception
        // is swallowed.
        try {
            out.close();
        }
        catch (Exception ep) {}
    }

    @Override
    public CallHistory[] getAll(File historyFile, Date dateStart, Date dateEnd) {
        ObjectInputStream in = null;
        CallHistory[] missedCallList = new CallHistory[1];
        try {
            if (historyFile != null && historyFile.exists()) {
                in = new ObjectInputStream(new FileInputStream(historyFile));
                missedCallList = (CallHistory[]) in.readObject();
            }
        }
        catch (final InvalidClassException exp) {
            exp.printStackTrace();
            saveMissedCall(historyFile, new CallHistory[1]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closing a stream that was never opened throws here, and the exception is swallowed.
            try {
                in.close();
            }
            catch (Exception ep) {}
        }
        return missedCallList;
    }

    @Override
    public boolean add(Contact callingUser, Contact calledUser, Date duration, int type) {
        this.calledUser = calledUser;
        this.callingUser = callingUser;
        this.date = new Date();
        this.duration = duration;
        this.isRead = false;
        this.type = type;
        // Reads every stored entry and writes them back with this one appended, so each call grows
        // the file by one entry.
        saveMissedCall(MyConfigurations.getMissedCallFileList(), getAll(MyConfigurations.getMissedCallFileList(), new Date(), duration));
        return true;
    }

    @Override
    public boolean delete(CallHistoryInt infos) {
        return true;
    }

    public static boolean deleteStatic(CallHistoryInt infos) {
        return true;
    }

    public static boolean markUnread(CallHistoryInt infos) {
        return true;
    }

    @Override
    public String toString() {
        // calledUser must be set, as add does, or this throws NullPointerException.
        return "" + this.calledUser.getContactName() + ":" + date;
    }

    public static void main(String[] args) {
        CallHistory ms = new CallHistory();
        ContactList cs = new ContactList();
        for (int i = 0; i < 10; i++) {
            // Each pass records a call from the first loaded contact to the second with a zero
            // duration. Starting with no file, the history ends with ten entries.
            ms.add(cs.loadContact(MyConfigurations.getContactFileList())[0], cs.loadContact(MyConfigurations.getContactFileList())[1], new Date(0L), EmittedCallType);
        }
    }
}
