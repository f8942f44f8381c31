/*
 * Keeps the user's contacts in a fixed array that is read from and written to an XML file through
 * GlobalFunctions, shows each one as a ContactGUI component added straight into a JList, and
 * offers a form plus buttons to add, edit, delete and call contacts. The constructor builds the
 * widgets, loads the file through refreshList, which rebuilds the sorted component lists here and
 * in the main frame, and starts a low-priority thread that refreshes contact states. Form handlers
 * change the array, save the file, then rebuild the lists. Network discovery and calls run on
 * worker threads that toggle busy labels here and on the main frame.
 */
package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;
import framecapture.Main;
import framecapture.MyConfigurations;
import framecapture.call.callHistory.CallHistoryPanel;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXBusyLabel;

import tools.GlobalFunctions;

/**
 * Panel and data holder in one: the same instance owns the contact array, the edit form and the
 * call buttons, while the two static collections are shared by every instance.
 */
public class ContactList extends JPanel {

    /**
     * Locks on ContactList.class only for the read itself; the caller receives the live static
     * collection, so iterating or changing it afterwards happens outside that lock.
     */
    public static synchronized Collection<CallPanel> getColCallPanel() {
        return colCallPanel;
    }

    /**
     * @return the colContactGui
     */
    public static Collection<ContactGUI> getColContactGui() {
        // The live shared collection, cleared and refilled in alphabetical order by
        // refreshContactGuiList; its ContactGUI instances are the ones placed in the main frame's
        // contact list.
        return colContactGui;
    }
    /**
     * Counter raised by each successful add and reset by loadContact to the number of non-null
     * slots read from the file; updateSelectedElement uses it to turn a component's z-order into a
     * list index.
     */
    private int nbrContact = 0;
    /**
     * Contact slots, where null entries are gaps. loadContact swaps in the array read from the
     * file, so the length afterwards is whatever that file held, not necessarily 1000.
     */
    private Contact[] ListeContact = new Contact[1000];
    /**
     * Call kind read by call(Contact, boolean); the call buttons set both before calling. They are
     * boxed, so a null set here fails when call unboxes it, and call then only prints the
     * exception.
     */
    private Boolean audioCall = false, videoCall = false;
    /**
     * Created lazily by showCallHistory, but refreshList replaces it with a new panel on every
     * reload.
     */
    private CallHistoryPanel callHistPanel = null;
    /**
     * One frame reused by showComponentWithFrame for every component it shows.
     */
    private FCFrame frameToUse = new FCFrame();
    private static Collection<ContactGUI> colContactGui = new ArrayList<ContactGUI>();
    /**
     * The ContactGUI last clicked, set by jListSelectionChange; modify, delete and every call
     * button act on its contact, and it stays null until a first click.
     */
    private ContactGUI selectedCntgui = null;
    /**
     * Shared across instances and handed out live by getColCallPanel.
     */
    private static Collection<CallPanel> colCallPanel = new ArrayList<CallPanel>();

    /**
     * initComponents must run first, because refreshList clears the localName combo and fills
     * jListContact; before it those fields are null.
     */
    public ContactList() {
        initComponents();
        // ContactGUI children are added to the JList as plain components rather than model items,
        // so this FlowLayout, with 5 px horizontal and 10 px vertical gaps, is what places them.
        jListContact.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 10));
        jListContact.validate();
        // The network-discovery button is shown only on Windows.
        if (!GlobalFunctions.isWindows()) {
            btnChargerContactReseaux.setVisible(false);
        }
        // Loads the contact file and builds the lists; while the main frame does not exist yet,
        // refreshList skips its main-frame part.
        refreshList();
        // Each new panel starts its own status thread, which loops without end over the contact
        // array.
        UpdateContactStatusThread update = new UpdateContactStatusThread();
        update.start();
    }

    /**
     * Adds comp to the shared frameToUse and makes it visible; repeated calls add further
     * components to that same frame instead of opening a new one.
     */
    public void showComponentWithFrame(Component comp) {

        frameToUse.add(comp);
        frameToUse.setLocationRelativeTo(null);
        frameToUse.pack();
        frameToUse.show();

    }

    /**
     * Reuses the panel from an earlier call or from refreshList, creating one only if neither
     * exists.
     */
    public void showCallHistory() {
        if (callHistPanel == null) {
            callHistPanel = new CallHistoryPanel();
        }
        showComponentWithFrame(callHistPanel);
    }

    /**
     * Builds a Contact only to compare it with equals against every slot, and the first equal
     * entry makes the method return false. Otherwise a new Contact goes into the slot indexed by
     * nbrContact, for example slot 3 when the counter is 3, and the GUI lists are rebuilt. Unlike
     * addConctact(Contact), this overload does not save the file. With nbrContact equal to the
     * array length the store throws ArrayIndexOutOfBoundsException.
     */
    public boolean addConctact(String name, String surname,
            String phone, String web_email, String locale_email, String ipAdresse, int audioPort, int videoPort, int messagePort,
            boolean useLocalName, String localName) {

        Contact cnt = new Contact(name, surname, phone, web_email, locale_email, ipAdresse, audioPort, videoPort, messagePort, useLocalName, localName);
        int i = 0;
        for (Contact contact : getListeContact()) {
            if (contact != null && contact.equals(cnt)) {

                return false;
            } else {
                i++;
            }
        }
        Contact ctct = new Contact(name, surname, phone, web_email, locale_email, ipAdresse, audioPort, videoPort, messagePort, useLocalName, localName);
        getListeContact()[getNbrContact()] = ctct;

        setNbrContact(getNbrContact() + 1);
        refreshContactGuiList();
        refreshPrinframeContactLists();
        return true;
    }

    /**
     * Rejects cnt when any slot already holds an equal Contact; otherwise stores it, raises the
     * counter, saves the file and rebuilds both the local and the main-frame lists.
     */
    public boolean addConctact(Contact cnt) {
        int i = 0;
        for (Contact contact : getListeContact()) {
            if (contact != null && contact.equals(cnt)) {
                return false;
            } else {
                i++;
            }
        }
        // Picks the highest-index empty slot, because the loop keeps overwriting toUse: with slots
        // 0 to 2 filled in a 1000-slot array, cnt lands in slot 999. If no slot is null, toUse
        // stays 0 and slot 0 is replaced.
        int toUse = 0;
        for (i = 0; i < getListeContact().length; i++) {
            if (getListeContact()[i] == null) {
                toUse = i;
            }
        }
        getListeContact()[toUse] = cnt;
        setNbrContact(getNbrContact() + 1);
        // The whole array is written, so the file holds the new contact before the lists are
        // rebuilt.
        saveContacts(MyConfigurations.getContactFileList());
        refreshContactGuiList();
        refreshPrinframeContactLists();
        return true;
    }

    /**
     * Looks for the slot whose entry equals cnt, edits cnt in place with the nine contact fields
     * (useLocalName and localName are not passed on), stores it back in that slot and returns true
     * at once. On that path neither the file nor the GUI lists change, so callers must save and
     * refresh; only a miss rebuilds the GUI list before returning false.
     */
    public boolean ModifyContact(Contact cnt, String name, String surname,
            String phone, String web_email, String locale_email, String ipAdresse, int audioPort, int videoPort, int messagePort,
            boolean useLocalName, String localName) {
        new Contact(name, surname, phone, web_email, locale_email, ipAdresse, audioPort, videoPort, messagePort, useLocalName, localName);

        int i = 0;
        for (Contact contact : getListeContact()) {
            if (contact != null && contact.equals(cnt)) {
                cnt.ModifyContact(name, surname, phone, web_email, locale_email, ipAdresse, audioPort, videoPort, messagePort);
                getListeContact()[i] = cnt;
                return true;
            } else {
                i++;
            }
        }
        refreshContactGuiList();
        return false;
    }

    /**
     * Replaces the slot holding the first entry equal to cnt with modifiedCont, then saves and
     * rebuilds the local list; the main frame's lists are not refreshed here. A miss still saves
     * and rebuilds, then returns false.
     */
    public boolean ModifyContact(Contact cnt, Contact modifiedCont) {
        int i = 0;

        for (Contact contact : getListeContact()) {
            if (contact != null && contact.equals(cnt)) {
                getListeContact()[i] = modifiedCont;
                saveContacts(MyConfigurations.getContactFileList());
                refreshContactGuiList();
                return true;
            } else {
                i++;
            }
        }
        saveContacts(MyConfigurations.getContactFileList());
        refreshContactGuiList();
        return false;
    }

    /**
     * Empties the first slot whose entry equals cnt and returns true straight away, leaving
     * nbrContact unchanged; the save and list rebuild below run only when nothing matched.
     * deleteFromForm saves and rebuilds on its own after each call.
     */
    public boolean DeleteContact(Contact cnt) {
        int i = 0;
        for (Contact contact : getListeContact()) {
            if (contact != null && contact.equals(cnt)) {
                getListeContact()[i] = null;
                return true;
            } else {
                i++;
            }
        }
        saveContacts(MyConfigurations.getContactFileList());
        refreshContactGuiList();
        return false;
    }

    /**
     * Writes to the contact file path taken from MyConfigurations.
     */
    public void saveContacts() {
        saveContacts(MyConfigurations.getContactFileList());
    }

    /**
     * Hands the whole array, null gaps included, to GlobalFunctions.saveObjectAsXml; loadContact
     * reads the same file back as a Contact[].
     */
    public void saveContacts(File fileDest) {
        GlobalFunctions.saveObjectAsXml(fileDest, getListeContact());
    }

    /**
     * Tells each contact about a state change on a new thread and stores each result with
     * setState; the caller returns immediately without waiting. The loop reads the ListeContact
     * field at the moment the thread runs, so an array swapped in before that is the one used.
     */
    public void notifyAllOfStateChange() {
        Thread tc = new Thread() {

            @Override
            public void run() {
                try {
                    for (Contact cnt : ListeContact) {
                        if (cnt != null) {
                            cnt.setState(cnt.notifyMyStateChange());
                        }
                    }
                    this.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        try {

            tc.start();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same loop as notifyAllOfStateChange but with notifyQuittApp, and join makes the caller wait
     * until every contact has been handled before it continues.
     */
    public void notifyAllClosingApp() {
        Thread tc = new Thread() {

            @Override
            public void run() {
                try {
                    for (Contact cnt : ListeContact) {
                        if (cnt != null) {
                            cnt.setState(cnt.notifyQuittApp());
                        }
                    }
                    this.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        try {
            tc.start();
            tc.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a Contact[] from fileCont and, when one comes back, makes it the live array, counts
     * its non-null entries into nbrContact and appends each entry's local name to the localName
     * combo. Example: a file holding [A, null, B] gives nbrContact 2 and two new combo items. The
     * combo is not cleared here, so refreshList clears it first. The result is the array read,
     * null when the loader returned null, or a one-element array holding null when the loader
     * threw.
     */
    public Contact[] loadContact(File fileCont) {
        ObjectInputStream in = null;
        // Returned as is when the loader throws before cntList is assigned.
        Contact[] cntList = new Contact[1];
        try {

            cntList = (Contact[]) GlobalFunctions.loadObjectFromXml(fileCont);
            int i = 0;
            if (cntList != null) {
                this.setListeContact(cntList);

                for (Contact cnt : cntList) {
                    if (cnt != null) {
                        i++;
                        this.localName.addItem(cnt.getLocalName());
                    }
                }
                this.setNbrContact(i);
            } else {
                // A null read keeps the previous array in place but sets the counter to 0; the
                // save below writes that previous array to the original path.
                this.setNbrContact(0);
                //a file that cannot be read is kept beside the new one
                fileCont.renameTo(new File(fileCont.getPath() + ".old"));
                saveContacts(fileCont);
            }

            GlobalFunctions.p("Chargement reussi");

        } catch (Exception v) {
            // On any exception the current array is written back over fileCont, with no .old copy
            // made.
            saveContacts(fileCont);
            v.printStackTrace();
            GlobalFunctions.p("Chargement \u00e9choue");
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception ep) {
        }
        return cntList;


    }

    /**
     * Calls refreshState on the contact behind each shared ContactGUI, on the caller's thread,
     * then repaints the main frame if it exists.
     */
    public void refreshAllContactStates() {

        for (ContactGUI cnt : colContactGui) {
            cnt.getCnt().refreshState();
        }

        if (Main.getPrinframe() != null) {
            Main.getPrinframe().repaint();
        }
    }

    public void refreshList() {
        // Emptied first because loadContact only appends names; without it every reload would
        // repeat them.
        this.localName.removeAllItems();
        this.loadContact(MyConfigurations.getContactFileList());
        refreshContactGuiList();
        // A reload always replaces the call-history panel with a new one.
        callHistPanel = new CallHistoryPanel();

        if (Main.getPrinframe() != null) {
            Main.getPrinframe().loadPFContactList();
            // Growing the main frame by 2 px and shrinking it back forces a new layout pass while
            // leaving its size as it was; the same is done for this panel.
            Main.getPrinframe().setSize(Main.getPrinframe().getWidth(), Main.getPrinframe().getHeight() + 2);
            Main.getPrinframe().setSize(Main.getPrinframe().getWidth(), Main.getPrinframe().getHeight() - 2);
            this.setSize(this.getWidth(), this.getHeight() + 2);
            this.setSize(this.getWidth(), this.getHeight() - 2);
            // Refills the main frame's recent panel sorted by last chat date.
            refreshRecentContactList();
        }

    }

    /**
     * Copies the clicked contact's fields into the form, ports turned into text, and records cn as
     * selectedCntgui; a ContactGUI without a contact changes nothing. Because localName is
     * editable, a local name missing from the combo's items is still shown as its text.
     */
    private void jListSelectionChange(ContactGUI cn) {

        Contact cnt = cn.getCnt();
        if (cnt != null) {
            name.setText(cnt.getContactName());
            surname.setText(cnt.getSurname());
            local_email.setText(cnt.getLocalMail());
            web_email.setText(cnt.getWebMail());
            ipAdresse.setText(cnt.getIpAdresse());
            phone.setText(cnt.getPhone());
            audioPort.setText(cnt.getAudioPort() + "");
            videoPort.setText(cnt.getVideoPort() + "");
            MessagePort.setText(cnt.getMessagePort() + "");
            useLocalName.setSelected(cnt.isUseLocalName());
            localName.setSelectedItem(cnt.getLocalName());
            selectedCntgui = cn;
            this.panCont.repaint();
        }

    }

    /**
     * Puts the form into edit mode. AddFromThisForm and ModifyFromThisForm read name.isEnabled()
     * as the mode flag, so name has to change together with the other fields.
     */
    public void activateAllFields() {

        name.setEnabled(true);
        surname.setEnabled(true);
        local_email.setEnabled(true);
        web_email.setEnabled(true);
        phone.setEnabled(true);
        audioPort.setEnabled(true);
        videoPort.setEnabled(true);
        MessagePort.setEnabled(true);
        ipAdresse.setEnabled(true);
        useLocalName.setEnabled(true);
        localName.setEnabled(true);
        useLocalName.setEnabled(true);
    }

    /**
     * Leaves edit mode; afterwards the next add or modify press enables the fields again instead
     * of saving.
     */
    public void deActivateAllFields() {

        name.setEnabled(false);
        surname.setEnabled(false);
        local_email.setEnabled(false);
        web_email.setEnabled(false);
        ipAdresse.setEnabled(false);
        phone.setEnabled(false);
        audioPort.setEnabled(false);
        videoPort.setEnabled(false);
        MessagePort.setEnabled(false);
        useLocalName.setEnabled(false);
        localName.setEnabled(false);
        useLocalName.setEnabled(false);
    }

    /**
     * Two-press button. The first press, with the form read-only, enables the fields, locks
     * delete, modify and the list, and fills default ports (message port from the configuration,
     * audio 3600, video 3700); the other fields keep whatever contact was last shown. The second
     * press builds a Contact from the text fields and, only when verifyAllFields accepts it,
     * returns to read-only mode and adds it. A rejected entry leaves the form editable for
     * correction.
     */
    public void AddFromThisForm() {
        if (!name.isEnabled()) {
            activateAllFields();
            delBtn.setEnabled(false);
            modifBtn.setEnabled(false);
            jListContact.setEnabled(false);
            MessagePort.setText(Main.getConf().getServerPort() + "");
            audioPort.setText(3600 + "");
            videoPort.setText(3700 + "");
        } else {
            // Port fields are passed as text here, and an empty local name is used when the combo
            // has no selection.
            Contact cnt = new Contact(name.getText(), surname.getText(), phone.getText(), web_email.getText(), local_email.getText(), ipAdresse.getText(),
                    audioPort.getText(), videoPort.getText(), MessagePort.getText(), useLocalName.isSelected(), localName.getSelectedItem() != null ? localName.getSelectedItem().toString() : "");
            if (cnt.verifyAllFields()) {
                delBtn.setEnabled(true);
                modifBtn.setEnabled(true);
                jListContact.setEnabled(true);
                deActivateAllFields();

                // addConctact(Contact) saves the file and rebuilds the lists; a false result means
                // an equal contact already exists, which is reported with a localized message.
                if (!addConctact(cnt)) {
                    JOptionPane.showMessageDialog(this, GlobalFunctions.getAppBundle().getString("ContactList.contactExist"));
                }
            }

        }
    }

    /**
     * Same two-press pattern as AddFromThisForm, in two branches. With a clicked contact, the
     * second press validates the form and, if valid, edits the selected contact in place, saves
     * and rebuilds both list views. Otherwise, when the JList reports a selected value, the new
     * Contact is stored at the array index equal to the list's selected index, so that index has
     * to match the contact's slot.
     */
    public void ModifyFromThisForm() {

        if (selectedCntgui != null && selectedCntgui instanceof ContactGUI) {
            if (!name.isEnabled()) {
                activateAllFields();
                delBtn.setEnabled(false);
                addBtn.setEnabled(false);
            } else {
                // Built only so verifyAllFields can check the form; the change itself is applied
                // through ModifyContact on the selected contact.
                Contact cnt = new Contact(name.getText(), surname.getText(), phone.getText(), web_email.getText(), local_email.getText(), ipAdresse.getText(),
                        audioPort.getText(), videoPort.getText(), MessagePort.getText(), useLocalName.isSelected(), localName.getSelectedItem().toString());

                if (cnt.verifyAllFields()) {
                    delBtn.setEnabled(true);
                    addBtn.setEnabled(true);
                    deActivateAllFields();
                    selectedCntgui.getCnt().ModifyContact(name.getText(), surname.getText(), phone.getText(), web_email.getText(), local_email.getText(), ipAdresse.getText(),
                            audioPort.getText(), videoPort.getText(), MessagePort.getText(), useLocalName.isSelected(), localName.getSelectedItem().toString());
                    saveContacts(MyConfigurations.getContactFileList());
                    refreshContactGuiList();
                    refreshPrinframeContactLists();
                    GlobalFunctions.p("modified" + (selectedCntgui.getCnt()));

                }

            }
        } else if (jListContact.getSelectedValue() != null) {
            if (!name.isEnabled()) {
                activateAllFields();
                delBtn.setEnabled(false);
                addBtn.setEnabled(false);
            } else {
                // In this branch the validated Contact itself replaces the slot, and only the
                // local list is rebuilt.
                Contact cnt = new Contact(name.getText(), surname.getText(), phone.getText(), web_email.getText(), local_email.getText(), ipAdresse.getText(),
                        audioPort.getText(), videoPort.getText(), MessagePort.getText(), useLocalName.isSelected(), localName.getSelectedItem().toString());

                if (cnt.verifyAllFields()) {
                    delBtn.setEnabled(true);
                    addBtn.setEnabled(true);
                    deActivateAllFields();
                    this.getListeContact()[jListContact.getSelectedIndex()] = cnt;
                    saveContacts(MyConfigurations.getContactFileList());
                    refreshContactGuiList();
                }

            }
        }
    }

    /**
     * Deletes every selected list value that is a ContactGUI, then the contact last clicked,
     * saving the file after each deletion, and finally rebuilds both list views. The delete button
     * runs it on a worker thread. selectedCntgui is not cleared, so a later press looks for a
     * contact already removed; DeleteContact then finds no match, saves, rebuilds and returns
     * false.
     */
    public void deleteFromForm() {


        Object cnts[] = jListContact.getSelectedValues();
        for (Object obj : cnts) {
            if (obj instanceof ContactGUI) {
                ContactGUI cnGui = (ContactGUI) obj;
                Contact cnt = cnGui.getCnt();
                if (cnt != null) {
                    if (cnt != null) {
                        try {
                            DeleteContact(cnt);
                            this.saveContacts(MyConfigurations.getContactFileList());
                            colContactGui.remove(cnt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (selectedCntgui != null) {
            if (selectedCntgui != null) {
                try {
                    DeleteContact(selectedCntgui.getCnt());
                    this.saveContacts(MyConfigurations.getContactFileList());
                    colContactGui.remove(selectedCntgui.getCnt());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        refreshContactGuiList();
        refreshPrinframeContactLists();
    }

    /**
     * Starts a worker that tries a TCP connection to the configured server port on each address
     * from GlobalFunctions.allIPAddresses. An address that accepts becomes a placeholder Contact
     * named after its host, with phone 0000000, "@" for both mail fields and ports 4000, 3400 and
     * 4700, and is added unless an equal contact exists. Each address has its own try, so a
     * refused or unreachable host only prints a trace and the scan moves on.
     */
    public void addContactFromNetwork() {
        Thread th = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    Collection<InetAddress> colAddress = (GlobalFunctions.allIPAddresses());

                    for (InetAddress a : colAddress) {
                        if (a != null) {
                            try {

                                GlobalFunctions.p("trying to add " + a.getHostAddress());
                                // The Socket constructor connects at once and throws if nothing
                                // accepts, so reaching the next line means the port answered; a
                                // freshly connected socket is not closed, so the test below passes
                                // on every successful connect.
                                Socket socket = new Socket(a.getHostAddress(), Main.getConf().getServerPort());
                                if (!socket.isClosed()) {
                                    socket.close();

                                    Contact cnt = new Contact(a.getHostName(), "", "0000000", "@", "@", a.getHostAddress(),
                                            4000 + "", 3400 + "", 4700 + "", false, "");
                                    if (cnt.verifyAllFields()) {
                                        // Each host added resets the form out of edit mode and
                                        // re-enables the list and its buttons.
                                        delBtn.setEnabled(true);
                                        modifBtn.setEnabled(true);
                                        jListContact.setEnabled(true);
                                        deActivateAllFields();

                                        if (!addConctact(cnt)) {
                                            GlobalFunctions.p("not added " + a.getHostAddress());

                                        }
                                    }

                                }
                                socket.close();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After the scan every contact is told of a state change, on yet another
                    // thread.
                    notifyAllOfStateChange();
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(ContactList.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These resets run whether the scan succeeded or not, since every exception is
                // caught above; they need the main frame to exist.
                jXBusy.setBusy(false);
                jXBusy.setText("");
                Main.getPrinframe().getBusyLabel().setBusy(false);
                Main.getPrinframe().getBusyLabel().setVisible(false);
                Main.getPrinframe().getBusyLabel().setText("");
                Main.getPrinframe().getBtnRefreshNetwork().setEnabled(true);
            }
        };
        th.start();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launch: the new panel loads the configured contact file and starts its status
        // thread, and with no main frame refreshList skips the main-frame steps.
        FCFrame jf = new FCFrame();
        jf.add(new ContactList());
        jf.show();
    }

    public ContactList getThis() {
        return this;
    }

    /**
     * Uses the audioCall and videoCall flags as they are at this moment; anything thrown, errors
     * included, is printed rather than passed to the caller.
     */
    public synchronized void call(Contact ctc, boolean requiresValidation) {
        try {

            call(ctc, getAudioCall(), getVideoCall(), requiresValidation);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Marks the panel busy, clears the load label, disables the option tab pane and hands ctc to a
     * new Call. calthr.run() is invoked directly inside thr, so that work runs on thr and the busy
     * label and tabs are restored only after it returns. The synchronized lock is held only while
     * the thread is created and started.
     */
    public synchronized void call(Contact ctc, boolean audiocall, boolean videocall, boolean requiresValidation) {

        jXBusy.setBusy(true);
        jXBusy.setText(GlobalFunctions.getAppBundle().getString("LUNCHING_CALL"));
        loadTextField.setText("");
        optionTab.setEnabled(false);
        final Call calthr = new Call(ctc, requiresValidation, audiocall, videocall, this);
        Thread thr = new Thread() {
            @Override
            public void run() {
                calthr.run();
                jXBusy.setBusy(false);
                jXBusy.setText("");
                optionTab.setEnabled(true);
            }
        };
        thr.start();

    }

    /**
     * @return the audioCall
     */
    public Boolean getAudioCall() {
        return audioCall;
    }

    /**
     * @param audioCall the audioCall to set
     */
    public void setAudioCall(Boolean audioCall) {
        this.audioCall = audioCall;
    }

    /**
     * @return the videoCall
     */
    public Boolean getVideoCall() {
        return videoCall;
    }

    /**
     * @param videoCall the videoCall to set
     */
    public void setVideoCall(Boolean videoCall) {
        this.videoCall = videoCall;
    }

    /**
     * Background refresher that reads getListeContact() on each pass, so an array swapped in by
     * loadContact is picked up. run is synchronized on the thread object itself, which is
     * Thread.currentThread(), so the wait calls below hold the monitor they need and act as timed
     * pauses.
     */
    class UpdateContactStatusThread extends Thread {

        @Override
        public synchronized void run() {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            while (true) {
                for (Contact cnt : getListeContact()) {

                    if (cnt != null) {
                        // Contact groups are skipped, and so is their one-second pause.
                        if (!(cnt instanceof ContactGroup)) {
                            try {
                                // Refreshes a contact never refreshed or last refreshed more than
                                // 600000 ms ago. Example: 12 minutes ago gives 720000 > 600000, so
                                // it refreshes; 9 minutes gives 540000 and it does not.
                                if (cnt.getLastmodified() == null || new Date().getTime() - cnt.getLastmodified().getTime() > (1000 * 60 * 10)) {
                                    //refresh every 10 minutes
                                    cnt.refreshState();
                                    cnt.setLastmodified(new Date());

                                }
                                // One-second pause per non-group contact, so a pass over 30 such
                                // contacts takes at least 30 s.
                                Thread.currentThread().wait(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                try {
                    // The ten-minute pause comes only after a full pass, so a contact is rechecked
                    // about every ten minutes plus the time the pass took.
                    Thread.currentThread().wait(1000 * 60 * 10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ContactList.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Finds the child component under the mouse point and, when it is a ContactGUI, selects it and
     * shows it in the form. The list index is nbrContact minus its z-order minus 1: with
     * nbrContact 5 and z-order 1, index 3 is selected.
     */
    public void updateSelectedElement(MouseEvent evt) {
        Object obj = jListContact.getComponentAt(evt.getPoint());
        if (obj != null && obj instanceof ContactGUI) {
            ContactGUI cn = (ContactGUI) obj;
            selectedCntgui = cn;
            jListContact.setSelectedIndex(this.nbrContact - jListContact.getComponentZOrder(cn) - 1);
            jListSelectionChange(cn);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        videoPort = new JTextField();
        jLabel9 = new JLabel();
        jLabel8 = new JLabel();
        audioPort = new JTextField();
        jLabel7 = new JLabel();
        MessagePort = new JTextField();
        jScrollPane1 = new JScrollPane();
        jListContact = new JList<ContactGUI>();
        optionTab = new JTabbedPane();
        jPanel2 = new JPanel();
        callBtn = new JButton();
        callBtn1 = new JButton();
        callBtn2 = new JButton();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jPanel3 = new JPanel();
        addBtn = new JButton();
        btnChargerContactReseaux = new JButton();
        jToolBar1 = new JToolBar();
        loadTextField = new JLabel();
        jXBusy = new JXBusyLabel();
        jScrollPane2 = new JScrollPane();
        panCont = new JPanel();
        jLabel5 = new JLabel();
        jLabel2 = new JLabel();
        name = new JTextField();
        jLabel6 = new JLabel();
        jLabel4 = new JLabel();
        surname = new JTextField();
        ipAdresse = new JTextField();
        web_email = new JTextField();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        phone = new JTextField();
        local_email = new JTextField();
        localName = new JComboBox();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        useLocalName = new JCheckBox();
        jLabel12 = new JLabel();
        modifBtn = new JButton();
        delBtn = new JButton();

        videoPort.setEnabled(false);

        // Labels and titles come from the framecapture/lang/idat bundle; a missing key throws
        // MissingResourceException while the panel is built.
        ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");
        jLabel9.setText(bundle.getString("ContactList.jLabel9.text")); // NOI18N

        jLabel8.setText(bundle.getString("ContactList.jLabel8.text")); // NOI18N

        audioPort.setEnabled(false);

        jLabel7.setText(bundle.getString("ContactList.jLabel7.text")); // NOI18N

        MessagePort.setEnabled(false);

        setBackground(new Color(255, 255, 255));


        jScrollPane1.setBackground(new Color(255, 255, 255));
        jScrollPane1.setViewportBorder(BorderFactory.createTitledBorder(null, bundle.getString("ContactList.jScrollPane1.viewportBorder.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 204))); // NOI18N

        // Starting size only; getSortedContactGUI recomputes the preferred height from the
        // contacts it builds.
        jListContact.setPreferredSize(new Dimension(200, 4000));
        jListContact.setVisibleRowCount(4);
        // The handlers these forward to are empty; selection by mouse is done by the listener
        // attached to each ContactGUI in getSortedContactGUI.
        jListContact.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jListContactMouseClicked(evt);
            }
            @Override
            public void mousePressed(MouseEvent evt)
            {
                jListContactMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                jListContactMouseReleased(evt);
            }
        });
        jListContact.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                jListContactValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListContact);

        optionTab.setBackground(new Color(255, 255, 255));

        jPanel2.setBackground(new Color(255, 255, 255));

        // Audio-only call to the clicked contact.
        callBtn.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/phone.png"))); // NOI18N
        callBtn.setText(bundle.getString("ContactList.callBtn.text")); // NOI18N
        callBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                callBtnActionPerformed(evt);
            }
        });

        // Video-only call to the clicked contact.
        callBtn1.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/photography.png"))); // NOI18N
        callBtn1.setText(bundle.getString("ContactList.callBtn1.text")); // NOI18N
        callBtn1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                callBtn1ActionPerformed(evt);
            }
        });

        // Call with both audio and video.
        callBtn2.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/communication.png"))); // NOI18N
        callBtn2.setText(bundle.getString("ContactList.callBtn2.text")); // NOI18N
        callBtn2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                callBtn2ActionPerformed(evt);
            }
        });

        // Call with both the audio and the video flag off.
        jButton1.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/balloons-white.png"))); // NOI18N
        jButton1.setText(bundle.getString("ContactList.jButton1.text")); // NOI18N
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Opens the call-history panel in the shared frame.
        jButton3.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/featured.png"))); // NOI18N
        jButton3.setText(bundle.getString("ContactList.jButton3.text")); // NOI18N
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(callBtn, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                        .addGap(2, 2, 2)
                        .addComponent(callBtn1, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(callBtn2, GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton3)
                        .addGap(64, 64, 64))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(callBtn)
                                .addComponent(callBtn1)
                                .addComponent(callBtn2)
                                .addComponent(jButton1)
                                .addComponent(jButton3))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // First tab: the call buttons.
        optionTab.addTab(bundle.getString("ContactList.jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        jPanel3.setBackground(new Color(255, 255, 255));

        addBtn.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/plus.png"))); // NOI18N
        addBtn.setText(bundle.getString("ContactList.addBtn.text")); // NOI18N
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });

        btnChargerContactReseaux.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/networking.png"))); // NOI18N
        btnChargerContactReseaux.setText(bundle.getString("ContactList.btnChargerContactReseaux.text")); // NOI18N
        btnChargerContactReseaux.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnChargerContactReseauxActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(addBtn)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(btnChargerContactReseaux, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(396, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(addBtn)
                                .addComponent(btnChargerContactReseaux))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Second tab: manual add and network discovery.
        optionTab.addTab(bundle.getString("ContactList.jPanel3.TabConstraints.tabTitle"), jPanel3); // NOI18N

        // The second tab is the one shown first.
        optionTab.setSelectedIndex(1);

        jToolBar1.setBackground(new Color(255, 255, 255));
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        loadTextField.setBackground(new Color(255, 255, 255));
        loadTextField.setText(bundle.getString("ContactList.loadTextField.text")); // NOI18N
        jToolBar1.add(loadTextField);

        jXBusy.setText(bundle.getString("ContactList.jXBusy.text")); // NOI18N
        jToolBar1.add(jXBusy);

        jScrollPane2.setMinimumSize(new Dimension(300, 230));

        panCont.setBackground(new Color(255, 255, 255));
        panCont.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("ContactList.panCont.border.title"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 153))); // NOI18N
        panCont.setMinimumSize(new Dimension(300, 230));
        panCont.setPreferredSize(new Dimension(300, 230));

        jLabel5.setText(bundle.getString("ContactList.jLabel5.text")); // NOI18N

        jLabel2.setText(bundle.getString("ContactList.jLabel2.text")); // NOI18N

        name.setEnabled(false);

        jLabel6.setText(bundle.getString("ContactList.jLabel6.text")); // NOI18N

        jLabel4.setText(bundle.getString("ContactList.jLabel4.text")); // NOI18N

        surname.setEnabled(false);

        ipAdresse.setEnabled(false);

        web_email.setEnabled(false);

        jLabel1.setText(bundle.getString("ContactList.jLabel1.text")); // NOI18N

        jLabel3.setText(bundle.getString("ContactList.jLabel3.text")); // NOI18N

        phone.setEnabled(false);

        local_email.setEnabled(false);

        // Editable so a local name that is not among the items can be typed.
        localName.setEditable(true);
        // Placeholder items; refreshList removes them before loadContact adds the contacts' local
        // names.
        localName.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        localName.setEnabled(false);

        jLabel10.setText(bundle.getString("ContactList.jLabel10.text")); // NOI18N

        jLabel11.setText(bundle.getString("ContactList.jLabel11.text")); // NOI18N

        useLocalName.setBackground(new Color(255, 255, 255));

        jLabel12.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/address.png"))); // NOI18N

        modifBtn.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/edit.png"))); // NOI18N
        modifBtn.setText(bundle.getString("ContactList.modifBtn.text")); // NOI18N
        modifBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modifBtnActionPerformed(evt);
            }
        });

        delBtn.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/cross.png"))); // NOI18N
        delBtn.setText(bundle.getString("ContactList.delBtn.text")); // NOI18N
        delBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delBtnActionPerformed(evt);
            }
        });

        GroupLayout panContLayout = new GroupLayout(panCont);
        panCont.setLayout(panContLayout);
        panContLayout.setHorizontalGroup(
                panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panContLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panContLayout.createSequentialGroup()
                                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel6)
                                                .addComponent(jLabel1)
                                                .addComponent(jLabel3)
                                                .addComponent(jLabel5)
                                                .addComponent(jLabel4)
                                                .addComponent(jLabel2))
                                        .addGap(18, 18, 18)
                                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(web_email, GroupLayout.Alignment.LEADING)
                                                .addComponent(local_email, GroupLayout.Alignment.LEADING)
                                                .addComponent(phone, GroupLayout.Alignment.LEADING)
                                                .addComponent(surname, GroupLayout.Alignment.LEADING)
                                                .addComponent(name)
                                                .addComponent(ipAdresse))
                                        .addGap(35, 35, 35))
                                .addGroup(panContLayout.createSequentialGroup()
                                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(panContLayout.createSequentialGroup()
                                                        .addComponent(jLabel10)
                                                        .addGap(15, 15, 15)
                                                        .addComponent(localName, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jLabel11)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(useLocalName))
                                                .addGroup(panContLayout.createSequentialGroup()
                                                        .addComponent(modifBtn)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(delBtn, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)))
                                        .addGap(0, 119, Short.MAX_VALUE))))
        );
        panContLayout.setVerticalGroup(
                panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panContLayout.createSequentialGroup()
                        .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(8, 8, 8)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(surname, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel2))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel3)
                                .addComponent(phone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(local_email, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel4))
                        .addGap(11, 11, 11)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(web_email, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel5))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(ipAdresse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel6))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(useLocalName)
                                .addComponent(jLabel11)
                                .addComponent(localName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel10))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(panContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(modifBtn)
                                .addComponent(delBtn))
                        .addContainerGap(69, Short.MAX_VALUE))
        );

        // The form panel scrolls inside jScrollPane2, which keeps a 300 x 230 minimum.
        jScrollPane2.setViewportView(panCont);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Toolbar across the top, the contact list (257 px wide) beside the form below it, and the
        // 56 px high tab pane at the bottom.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(optionTab, GroupLayout.DEFAULT_SIZE, 749, Short.MAX_VALUE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGap(2, 2, 2)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1)
                                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(optionTab, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
        );

        jScrollPane1.getAccessibleContext().setAccessibleDescription(bundle.getString("ContactList.jScrollPane1.AccessibleContext.accessibleDescription")); // NOI18N
    }// </editor-fold>

    /**
     * Each press advances the two-press add flow.
     */
    private void addBtnActionPerformed(ActionEvent evt) {
        AddFromThisForm();
    }

    /**
     * Every call button dereferences selectedCntgui directly, so a contact must have been clicked
     * first; each passes requiresValidation as true.
     */
    private void callBtnActionPerformed(ActionEvent evt) {
        setAudioCall(true);
        setVideoCall(false);
        call(selectedCntgui.getCnt(), true);
    }

    private void modifBtnActionPerformed(ActionEvent evt) {
        ModifyFromThisForm();
    }

    /**
     * Deletion runs on a worker thread, so the event thread is not held while the file is saved
     * after each removal.
     */
    private void delBtnActionPerformed(ActionEvent evt) {
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                deleteFromForm();
            }
        };
        th.start();
    }

    private void callBtn1ActionPerformed(ActionEvent evt) {
        setAudioCall(false);
        setVideoCall(Boolean.TRUE);
        call(selectedCntgui.getCnt(), true);
    }

    private void callBtn2ActionPerformed(ActionEvent evt) {
        setVideoCall(true);
        setAudioCall(true);
        call(selectedCntgui.getCnt(), true);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        setVideoCall(false);
        setAudioCall(false);
        call(selectedCntgui.getCnt(), true);
    }

    /**
     * Only reachable on Windows, where the button is visible.
     */
    private void btnChargerContactReseauxActionPerformed(ActionEvent evt) {
        loadContactsFromNetwork();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        showCallHistory();
    }

    /**
     * Left empty; list selection is handled by each ContactGUI's own mouse listener.
     */
    private void jListContactValueChanged(ListSelectionEvent evt) {
    }

    private void jListContactMouseReleased(MouseEvent evt) {
    }

    private void jListContactMousePressed(MouseEvent evt) {
    }

    private void jListContactMouseClicked(MouseEvent evt) {
    }
    // Variables declaration - do not modify
    private JTextField MessagePort;
    private JButton addBtn;
    private JTextField audioPort;
    private JButton btnChargerContactReseaux;
    private JButton callBtn;
    private JButton callBtn1;
    private JButton callBtn2;
    private JButton delBtn;
    private JTextField ipAdresse;
    private JButton jButton1;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    /**
     * Raw JList used as a container: ContactGUI components are added as children, not through its
     * model.
     */
    private JList jListContact;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JToolBar jToolBar1;
    /**
     * Toolbar busy indicator, switched on for calls and network discovery.
     */
    private JXBusyLabel jXBusy;
    private JLabel loadTextField;
    private JComboBox localName;
    private JTextField local_email;
    private JButton modifBtn;
    /**
     * Its enabled state is read as the form's edit-mode flag.
     */
    private JTextField name;
    private JTabbedPane optionTab;
    private JPanel panCont;
    private JTextField phone;
    private JTextField surname;
    private JCheckBox useLocalName;
    private JTextField videoPort;
    private JTextField web_email;
    // End of variables declaration

    /**
     * @return the nbrContact
     */
    public int getNbrContact() {
        return nbrContact;
    }

    /**
     * @param nbrContact the nbrContact to set
     */
    public void setNbrContact(int nbrContact) {
        this.nbrContact = nbrContact;
    }

    /**
     * @return the ListeContact
     */
    public Contact[] getListeContact() {
        // Returns the live array; callers in this class write slots straight into it.
        return ListeContact;
    }

    /**
     * @param ListeContact the ListeContact to set
     */
    public void setListeContact(Contact[] ListeContact) {
        // Swaps the array reference only; nbrContact is left for the caller to set, as loadContact
        // does.
        this.ListeContact = ListeContact;
    }

    /**
     * Turns on the busy labels here and in the main frame and disables the main frame's refresh
     * button, then starts a thread whose only work is calling addContactFromNetwork, which starts
     * the scanning worker itself; both return at once. The main frame must exist, and the scanning
     * worker clears the busy state when it finishes.
     */
    public void loadContactsFromNetwork() {
        jXBusy.setBusy(true);
        Main.getPrinframe().getBusyLabel().setVisible(true);
        Main.getPrinframe().getBusyLabel().setBusy(true);
        Main.getPrinframe().getBusyLabel().setText(GlobalFunctions.getAppBundle().getString("LOAD_FROM_NETWORK"));
        Main.getPrinframe().getBtnRefreshNetwork().setEnabled(false);
        jXBusy.setText(GlobalFunctions.getAppBundle().getString("LOAD_FROM_NETWORK"));
        Thread th = new Thread() {
            @Override
            public void run() {
                addContactFromNetwork();
            }
        };
        th.start();
    }

    /**
     * Trie par ordre alphabétique (type = 0) ou par date de chat (type = 1).
     *
     * @param type
     * @return
     */
    public synchronized Collection<ContactGUI> getSortedContactGUI(final int type) {
        ArrayList<ContactGUI> cnt = new ArrayList<ContactGUI>();

        for (int i = 0; i < this.getListeContact().length; i++) {
            Contact contact = this.getListeContact()[i];
            int indexToInsert = -1;
            boolean condition = false;

            ContactGUI indexToInsertContact = null;

            if (contact != null) {



                for (ContactGUI cg : cnt) {


                    if (cg != null) {
                        if (type == 0) {
                            GlobalFunctions.p("Compairing " + cg.getCnt() + " and " + contact);
                            // The key is name and surname joined with no separator, so name "Al"
                            // with surname "Zed" compares as "AlZed".
                            int cmpResult = (cg.getCnt().getName() + cg.getCnt().getSurname()).compareToIgnoreCase(
                                    contact.getName() + contact.getSurname());
                            if (cmpResult > 0) {
                                if (indexToInsertContact != null) {
                                    int cmpResult_ = (cg.getCnt().getName() + cg.getCnt().getSurname()).compareToIgnoreCase(
                                            indexToInsertContact.getCnt().getName() + indexToInsertContact.getCnt().getSurname());
                                    if (cmpResult_ < 0) {
                                        indexToInsertContact = cg;
                                        GlobalFunctions.p("->selecting: " + cg.getCnt()
                                                + " for exchange with " + contact);
                                    }

                                } else {
                                    indexToInsertContact = cg;
                                    GlobalFunctions.p("->selecting :- " + indexToInsertContact.getCnt()
                                            + " for exchange with " + contact);
                                }
                            }
                        } else if (type == 1 && contact.getLastChatDate() != null) {
                            GlobalFunctions.p("Compairing for date" + cg.getCnt() + " and " + contact);
                            if (cg.getCnt().getLastChatDate() != null
                                    && cg.getCnt().getLastChatDate().before(contact.getLastChatDate())) {
                                if (indexToInsertContact != null) {
                                    if (indexToInsertContact.getCnt().getLastChatDate().before(cg.getCnt().getLastChatDate())) {
                                        indexToInsertContact = cg;
                                    }
                                } else {
                                    indexToInsertContact = cg;
                                    GlobalFunctions.p("->selecting :- " + indexToInsertContact.getCnt()
                                            + " for exchange with " + contact);

                                }
                            }
                        }

                    }
                }
            }

            if (contact != null) {
                final ContactGUI cntGui1 = new ContactGUI(contact);

                // indexOf finds the chosen entry by equals; a -1 result or no candidate both mean
                // appending.
                int io = indexToInsertContact != null ? cnt.indexOf(indexToInsertContact)
                        : cnt.size();
                io = io == -1 ? cnt.size() : io;
                cnt.add(io, cntGui1);



                // Pressing, releasing or clicking this component loads its contact into the form
                // and makes it selectedCntgui.
                cntGui1.addMouseListener(new MouseListener() {

                    public void mouseClicked(MouseEvent e) {
                        jListSelectionChange(cntGui1);
                    }

                    public void mousePressed(MouseEvent e) {
                        jListSelectionChange(cntGui1);
                    }

                    public void mouseReleased(MouseEvent e) {
                        jListSelectionChange(cntGui1);
                    }

                    public void mouseEntered(MouseEvent e) {
                    }

                    public void mouseExited(MouseEvent e) {
                    }
                });



                GlobalFunctions.p(contact);
                // Sizes jListContact from its current child count, not from the list being built:
                // count minus 1, with a result of 0 raised to 1, times the new component's height
                // plus 5. Example: 4 children and a 40 px component give 3 x 45 = 135 px. Each
                // contact recomputes it, so the last one processed sets the final value.
                int comp = jListContact.getComponentCount() - 1;
                comp = comp == 0 ? 1 : comp;
                jListContact.setPreferredSize(new Dimension(jListContact.getWidth(), comp * (int) (cntGui1.getPreferredSize().getHeight() + 5)));
                jListContact.repaint();

            }



        }
        return cnt;

    }

    /**
     * Needs the main frame; empties its recent-actions panel and fills it with new ContactGUI
     * instances sorted by last chat date, since getSortedContactGUI builds new components on every
     * call.
     */
    public void refreshRecentContactList() {
        GlobalFunctions.p("refreshRecentContactList -");
        Main.getPrinframe().getPanRecentActions().removeAll();
        for (ContactGUI cntgui : getSortedContactGUI(1)) {
            Main.getPrinframe().getPanRecentActions().add(cntgui);
        }
    }

    /**
     * Fills the main frame's contact list with the shared colContactGui instances. A Swing
     * component has a single parent, and jListContact holds a second set built separately in
     * refreshContactGuiList, so adding these takes nothing out of the local list.
     */
    public void refreshAllContactListInPrinFrame() {
        GlobalFunctions.p("refreshAllContactList -");
        Main.getPrinframe().getPfListContact().removeAll();
        for (ContactGUI cntgui : getColContactGui()) {
            Main.getPrinframe().getPfListContact().add(cntgui);
        }
    }

    /**
     * Needs the main frame; refreshes its full list and then its recent list.
     */
    public void refreshPrinframeContactLists() {
        refreshAllContactListInPrinFrame();
        refreshRecentContactList();
    }

    /**
     * Rebuilds the local view: removes all children from jListContact, refills the shared
     * colContactGui with one alphabetical set of ContactGUI instances and adds a second,
     * separately built alphabetical set to jListContact.
     */
    public void refreshContactGuiList() {
        this.jListContact.removeAll();
        this.jListContact.repaint();
        this.jListContact.updateUI();

        colContactGui.clear();
        int cpt = 0;




        Contact tmp = null;
        colContactGui.addAll(getSortedContactGUI(0));

        final int initOrderType = 0;

        for (ContactGUI cntGui : getSortedContactGUI(initOrderType)) {
            jListContact.add(cntGui);
        }
        // The layout is set again and revalidated so the new children are placed.
        jListContact.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 10));
        jListContact.revalidate();

        if (Main.getPrinframe() != null) {
            Main.getPrinframe().repaint();
        }
        repaint();
    }
}
