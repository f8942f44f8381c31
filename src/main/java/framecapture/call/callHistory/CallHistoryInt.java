package framecapture.call.callHistory;

import framecapture.modele.Contact;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A call history entry: who called whom, when, for how long, and whether the call was missed.
 *
 * @see CallHistory
 */
public abstract class CallHistoryInt implements Serializable {

    private static final long serialVersionUID = 1L;

    /** type of a call nobody answered */
    public static final int MissedCallType = 0;
    /** type of a call that took place */
    public static final int EmittedCallType = 1;

    protected Contact callingUser;
    protected Contact calledUser;
    protected Date date;
    protected Date duration;
    protected boolean isRead;
    protected int type;

    /**
     * @param historyFile file holding the entries
     * @param dateStart start of the period
     * @param dateEnd end of the period
     * @return the entries of the history file
     */
    public abstract CallHistoryInt[] getAll(File historyFile, Date dateStart, Date dateEnd);

    /**
     * Fills this entry and appends it to the history
     *
     * @return true if it was saved
     */
    public abstract boolean add(Contact callingUser, Contact calledUser, Date duration, int type);

    /**
     * Removes an entry from the history
     *
     * @return true if it was removed
     */
    public abstract boolean delete(CallHistoryInt infos);
}
