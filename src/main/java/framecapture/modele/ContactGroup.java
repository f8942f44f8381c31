/*
 * Models a chat group as a Contact. The group id is mirrored into uniqueId and the group name into
 * name, so code that compares or displays contacts handles groups through the inherited fields. It
 * adds members, members who left, a message history, a creator and a creation date. Setters for
 * id, name, date, members and history first fire a vetoable change, which lets a
 * VetoableChangeListener reject the value before it is stored, then fire a normal property change;
 * the exited-members and creator setters fire only the latter.
 */
package framecapture.modele;

import framecapture.gui.ContactGroupGUI;

import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ContactGroup extends Contact implements Serializable {

    public static final String PROP_ID = "PROP_ID";
    public static final String PROP_NOM = "PROP_NOM";
    public static final String PROP_CREATEDDATE = "PROP_CREATEDDATE";
    public static final String PROP_PARTICIPANTS = "PROP_PARTICIPANTS";
    public static final String PROP_MSHIS = "PROP_MSHIS";
    public static final String PROP_EXITEDPARTICIPANTS = "PROP_EXITEDPARTICIPANTS";
    public static final String PROP_CREATOR = "PROP_CREATOR";

    /**
     * Returns the live static list, so changes made by a caller are seen through every group.
     */
    public static ArrayList<ContactGroupGUI> getColContactGroupGUI() {
        return colContactGroupGUI;
    }

    public static void setColContactGroupGUI(ArrayList<ContactGroupGUI> aColContactGroupGUI) {
        colContactGroupGUI = aColContactGroupGUI;
    }
    //the version that the saved contacts and the other hosts' groups were written with
    private static final long serialVersionUID = -4138430617405238831L;
    private String id;
    private String groupName;
    private Date createdDate;
    private ArrayList<Contact> participants;
    private ArrayList<Contact> exitedParticipants;
    private ArrayList<MessageHistory> msHis;
    private Contact creator;
    private Boolean isParticipating;
    /**
     * Shadows Contact's support field. Because getPropertyChangeSupport is overridden below,
     * inherited setters such as setName also fire on this object.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Transient like the property support; getVetoableChangeSupport recreates it when it is null.
     */
    private transient VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);
    /**
     * Static, so it belongs to the class and is not saved with any group.
     */
    private static ArrayList<ContactGroupGUI> colContactGroupGUI = new ArrayList<ContactGroupGUI>();
    
    /**
     * Creates a new instance of <code>ContactGroup</code>.
     */
    public ContactGroup(String id, String nom, Date createdDate, ArrayList<Contact> participants, ArrayList<MessageHistory> msHis) {
        // Keeps the passed lists by reference, starts with an empty exited list and no creator.
        // setUniqueId and setName fire events here, but no listener can be registered yet.
        this.id = id;
        this.setUniqueId(id);
        this.groupName=nom;
        this.setName(nom);
        this.createdDate = createdDate;
        this.participants = participants;
        this.msHis = msHis;
        this.exitedParticipants = new ArrayList<>();
    }

    /**
     * Leaves every group field null; inherited fields keep Contact's defaults.
     */
    public ContactGroup() {
    }

    /**
     * Unlike the five-argument form, exitedParticipants is stored as given and may be null.
     */
    public ContactGroup(String id, String groupName, Date createdDate, ArrayList<Contact> participants, ArrayList<Contact> exitedParticipants, ArrayList<MessageHistory> msHis, Contact creator) {
        this.setUniqueId(id);
        this.id = id;
        this.groupName = groupName;
        this.setName(groupName);
        this.createdDate = createdDate;
        this.participants = participants;
        this.exitedParticipants = exitedParticipants;
        this.msHis = msHis;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) throws PropertyVetoException {
        String oldId = this.id;
        // A veto throws PropertyVetoException here, before any assignment, so id and uniqueId both
        // keep their old values.
        getVetoableChangeSupport().fireVetoableChange(PROP_ID, oldId, id);
        this.id = id;
        // Keeps uniqueId equal to id, so Contact.equals matches groups by id.
        this.setUniqueId(id);
        getPropertyChangeSupport().firePropertyChange(PROP_ID, oldId, id);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) throws PropertyVetoException {
        String oldNom = this.groupName;
        getVetoableChangeSupport().fireVetoableChange(PROP_NOM, oldNom, groupName);
        this.groupName = groupName;
        // Keeps the inherited name equal to the group name for toString and equals; PROP_NAME
        // fires before PROP_NOM.
        this.setName(groupName);
        getPropertyChangeSupport().firePropertyChange(PROP_NOM, oldNom, groupName);
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) throws PropertyVetoException {
        Date oldCreatedDate = this.createdDate;
        getVetoableChangeSupport().fireVetoableChange(PROP_CREATEDDATE, oldCreatedDate, createdDate);
        this.createdDate = createdDate;
        getPropertyChangeSupport().firePropertyChange(PROP_CREATEDDATE, oldCreatedDate, createdDate);
    }

    public ArrayList<Contact> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<Contact> participants) throws PropertyVetoException {
        ArrayList<Contact> oldParticipants = this.participants;
        // Both fire calls skip equal non-null values, and ArrayList equality compares contents.
        // Passing the same list after changing it in place, or a new list with the same contacts
        // in the same order, produces no events.
        getVetoableChangeSupport().fireVetoableChange(PROP_PARTICIPANTS, oldParticipants, participants);
        this.participants = participants;
        getPropertyChangeSupport().firePropertyChange(PROP_PARTICIPANTS, oldParticipants, participants);
    }

    public ArrayList<MessageHistory> getMsHis() {
        return msHis;
    }

    public void setMsHis(ArrayList<MessageHistory> msHis) throws PropertyVetoException {
        ArrayList<MessageHistory> oldMsHis = this.msHis;
        getVetoableChangeSupport().fireVetoableChange(PROP_MSHIS, oldMsHis, msHis);
        this.msHis = msHis;
        getPropertyChangeSupport().firePropertyChange(PROP_MSHIS, oldMsHis, msHis);
    }

    public ArrayList<Contact> getExitedParticipants() {
        return exitedParticipants;
    }

    /**
     * No veto step: the exited list and the creator can always be replaced.
     */
    public void setExitedParticipants(ArrayList<Contact> exitedParticipants) {
        ArrayList<Contact> oldExitedParticipants = this.exitedParticipants;
        this.exitedParticipants = exitedParticipants;
        getPropertyChangeSupport().firePropertyChange(PROP_EXITEDPARTICIPANTS, oldExitedParticipants, exitedParticipants);
    }

    public Contact getCreator() {
        return creator;
    }

    public void setCreator(Contact creator) {
        Contact oldCreator = this.creator;
        this.creator = creator;
        getPropertyChangeSupport().firePropertyChange(PROP_CREATOR, oldCreator, creator);
    }

    public VetoableChangeSupport getVetoableChangeSupport() {
        if (vetoableChangeSupport == null) {
            vetoableChangeSupport = new VetoableChangeSupport(this);
        }
        return vetoableChangeSupport;
    }

    public void setVetoableChangeSupport(VetoableChangeSupport vetoableChangeSupport) {
        this.vetoableChangeSupport = vetoableChangeSupport;
    }

    /**
     * Override so that events from this class and from Contact's setters all go through the
     * group's own support, which is recreated when null after deserialization.
     */
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }
}
