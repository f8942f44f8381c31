/*
 * Shows one group chat in its own window, built from a ContactGroup that a ContactGroupController
 * owns. Text from the ChatEditor reaches the controller through propertyChange, and incoming
 * messages are written back into the editor as HTML by addMessageToScreen. Participants are listed
 * in a vertical panel of MiniContactGUI rows, and adding a row also registers a
 * ContactSocketForGroup with the controller. The group name field, the participant picker dialog
 * and each incoming message update the group and then save the contact list through Main's
 * principal frame. When a message arrives while the window is hidden or minimised, a notification
 * is shown.
 */
package framecapture.gui;

import framecapture.ChatMessageManager;
import framecapture.ContactGroupController;
import framecapture.InterfaceModif.FCDialog;
import framecapture.InterfaceModif.FCFrame;
import framecapture.Main;
import framecapture.MessageManager;
import framecapture.MyConfigurations;
import framecapture.gui.mycomponent.ChatEditor;
import framecapture.gui.mycomponent.ListSelectionGUI;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;
import framecapture.modele.ContactSocketForGroup;
import framecapture.modele.MessageHistory;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import tools.GlobalFunctions;

/**
 * Acts both as the content pane of its own FCFrame and as a listener on its ChatEditor, so the
 * frame and listener are wired in init, which both constructors call after cgc is assigned.
 */
public class ContactGroupGUI extends javax.swing.JPanel implements PropertyChangeListener {

    /**
     * Assigned in each constructor before any participant row is added, because
     * addContactGUIToPanel registers sockets through it.
     */
    private ContactGroupController cgc = null;
    /**
     * Dialog owned by thisFrame that wraps lsGui; btnAddMembers reads isValidated right after
     * setVisible(true) returns.
     */
    private FCDialog frmLsGUI=null;
    /**
     * Frame that hosts this panel; addMessageToScreen checks whether it is visible or iconified to
     * decide whether to notify.
     */
    private FCFrame thisFrame=null;
    /**
     * Picker whose left list holds the selectable contacts and whose right list holds the chosen
     * participants, relabelled in each constructor.
     */
    private ListSelectionGUI lsGui=new ListSelectionGUI();
    /**
     * Gains one row per addContactGUIToPanel call; nothing in this class removes entries.
     */
    private ArrayList<MiniContactGUI> colMiniContGui = new ArrayList<MiniContactGUI>();
    private HTMLEditorKit screenkit=new HTMLEditorKit();
    private HTMLDocument screendoc=new HTMLDocument();

    public ContactGroupGUI() {
        initComponents();

        // The frame is created first because the picker dialog on the next line uses it as its
        // owner.
        this.thisFrame=new FCFrame();
        this.frmLsGUI=new FCDialog(thisFrame,true,"Add Particpants",lsGui);
        lsGui.getLblLeft().setText("Contacts");
        lsGui.getLblRight().setText("Participants");
        this.thisFrame.pack();

        // The group starts with an empty name, empty participant and history lists and the current
        // date.
        this.cgc=new ContactGroupController(new ContactGroup(new Date().getTime()+""+Main.getConf().getMyIpAdress(), "", new Date(), new ArrayList<Contact>(), new ArrayList<MessageHistory>()),this);
        init();
        this.thisFrame.setLocationRelativeTo(null);
        // Packed again because init has just made this panel the content pane, so the frame now
        // sizes to it.
        this.thisFrame.pack();
    }

    /**
     * Wraps an existing group and rebuilds its participant panel before the window is shown.
     */
    public ContactGroupGUI(ContactGroup cgrp) {
        initComponents();

        this.thisFrame=new FCFrame();

        this.frmLsGUI=new FCDialog(thisFrame,true,"Add Particpants",lsGui);
        lsGui.getLblLeft().setText("Contacts");
        lsGui.getLblRight().setText("Participants");

        this.cgc=new ContactGroupController(cgrp,this);

        // Runs after cgc is set, since each row added here registers a socket with the controller.
        updateMiniContactList(cgrp);
        init();
        GlobalFunctions.p("Group name :"+cgrp.getGroupName());
        // A null name leaves the field blank, which lets btnAddMembers later fill in a name built
        // from the chosen members.
        if(cgrp.getGroupName()!=null ){
            this.lblGrpName.setText(cgrp.getGroupName());
        }
        this.thisFrame.setLocationRelativeTo(null);

        this.thisFrame.pack();
    }

    /**
     * Passes the socket and the updateSocket flag straight to the controller.
     */
    public void addContactSocketForGroup(ContactSocketForGroup cntSFG,boolean updateSocket){
        cgc.addContactSocketForGroup(cntSFG, updateSocket);
        
    }

    public void init(){
        this.thisFrame.setContentPane(this);
        // Registers only under TEXT_ADD, yet propertyChange also checks for MORE_HIST.
        this.getChatEditor().addMyPropertyChangeListener(ChatEditor.TEXT_ADD, this);
    }
    

    /**
     * Renders a received message, records the chat time, saves the contacts and, if the window is
     * not on screen, shows a notification.
     */
    public void addMessageToScreen(MessageHistory message,Contact cnt) throws BadLocationException, IOException {
        try {
            // The header paragraph uses single-quoted style attributes, so replaceFirst only
            // restyles the message body's first `<p style="margin-top: 0">` with the receive
            // style; the appended `</p>` closes the combined markup.
            this.chatEditor.addTextToScreenFromAnother(("<p style='"+ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE+"'> <font color='blue'> <b>" + cnt.getContactName() + " " + cnt.getSurname() + "  "+GlobalFunctions.getAppBundle().getString("at") +" "+CallPanel.createTimeStyle(message.getTime()) + "</b></font>: </p>" + message.getMessage()).replaceFirst("<p style=\"margin-top: 0\">", "<p style='margin-top: 0;" + ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE + "'>") + "</p>",false);
        } catch (PropertyVetoException ex) {
            // A veto is only logged; the date update, save and notification below still run.
            Logger.getLogger(ContactGroupGUI.class.getName()).log(Level.SEVERE, null, ex);
        }

        //set the last chat update date
        cgc.getCntGrp().setLastChatDate(new Date());
        //update the persistence 
        Main.getPrinframe().getCl().saveContacts();

        // Notifies when the frame is hidden or minimised; the title uses the contact name, or the
        // surname when the name is empty.
        if(!thisFrame.isVisible() || thisFrame.getState()==JFrame.ICONIFIED){
            NotifyGUI ntGUI=new NotifyGUI(thisFrame,"IM from " + (cnt.getContactName().isEmpty() ? cnt.getSurname() : cnt.getContactName()),message.getMessage());
            ntGUI.prompt(-1);
            // Starts MessageManager's player only when one is set.
            if(MessageManager.getPlMessage() != null){
                MessageManager.getPlMessage().start();
            }
        }
    }

    /**
     * Show the message history of this group
     *
     */
    private void showAllHistory() {

        // Clearing first and then setting the full HTML from the controller replaces the screen
        // rather than appending to it.
        this.chatEditor.getEditorScreen().setText("");
        this.chatEditor.getEditorScreen().setText(cgc.getAndContructMessageHistoryAsHtml(2000));
        // Disabling the history button stops the full history from being loaded again.
        this.chatEditor.getBtnHist().setEnabled(false);
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane3 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        btnEdit = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        lblGrpName = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        chatEditor = new framecapture.gui.mycomponent.ChatEditor();
        jSeparator2 = new javax.swing.JSeparator();
        panContact = new javax.swing.JScrollPane();
        panContacts = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jButton3 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        jScrollPane3.setViewportView(jTextPane1);

        btnEdit.setBackground(new java.awt.Color(255, 255, 255));
        btnEdit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/edit.png"))); // NOI18N
        // All button and label texts come from this resource bundle rather than from literals.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("framecapture/lang/idat"); // NOI18N
        btnEdit.setText(bundle.getString("ContactGroupGUI.btnEdit.text")); // NOI18N
        btnEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });

        jButton4.setBackground(new java.awt.Color(255, 255, 255));
        jButton4.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/webcam.png"))); // NOI18N
        jButton4.setText(bundle.getString("ContactGroupGUI.jButton4.text")); // NOI18N
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        jButton5.setBackground(new java.awt.Color(255, 255, 255));
        jButton5.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jButton5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/call small logo.png"))); // NOI18N
        jButton5.setText(bundle.getString("ContactGroupGUI.jButton5.text")); // NOI18N
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton5.setMaximumSize(new java.awt.Dimension(73, 25));
        jButton5.setMinimumSize(new java.awt.Dimension(73, 25));
        jButton5.setPreferredSize(new java.awt.Dimension(73, 25));
        jButton5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        setBackground(new java.awt.Color(255, 255, 255));

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));

        lblGrpName.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblGrpName.setToolTipText(bundle.getString("ContactGroupGUI.lblGrpName.toolTipText")); // NOI18N
        lblGrpName.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        lblGrpName.setPreferredSize(new java.awt.Dimension(6, 19));
        // Key-typed and focus-lost events both save the group name through updateTitle.
        lblGrpName.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblGrpNameMouseClicked(evt);
            }
        });
        lblGrpName.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                lblGrpNameFocusLost(evt);
            }
        });
        lblGrpName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                lblGrpNameKeyTyped(evt);
            }
        });

        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setText(bundle.getString("ContactGroupGUI.jLabel1.text")); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblGrpName, javax.swing.GroupLayout.PREFERRED_SIZE, 377, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(115, 115, 115)))
                .addGap(14, 14, 14))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblGrpName, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(59, 59, 59))
        );

        jSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);

        panContact.setBorder(null);

        panContacts.setBackground(new java.awt.Color(255, 255, 255));
        // BoxLayout on the Y axis stacks each added MiniContactGUI row under the previous one.
        panContacts.setLayout(new javax.swing.BoxLayout(panContacts, javax.swing.BoxLayout.Y_AXIS));
        panContact.setViewportView(panContacts);

        jToolBar1.setBackground(new java.awt.Color(255, 255, 255));
        jToolBar1.setFloatable(false);
        jToolBar1.setForeground(new java.awt.Color(51, 51, 255));
        jToolBar1.setRollover(true);
        jToolBar1.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N

        jButton3.setBackground(new java.awt.Color(255, 255, 255));
        jButton3.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/status_online.png"))); // NOI18N
        jButton3.setText(bundle.getString("ContactGroupGUI.jButton3.text")); // NOI18N
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        // Opens the participant picker through btnAddMembers.
        jToolBar1.add(jButton3);

        jButton2.setBackground(new java.awt.Color(255, 255, 255));
        jButton2.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/attachment.gif"))); // NOI18N
        jButton2.setText(bundle.getString("ContactGroupGUI.jButton2.text")); // NOI18N
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        // Lets the controller choose files and send them to the group.
        jToolBar1.add(jButton2);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Places the participant column at a fixed 161 px on the left, then a separator, then the
        // toolbar and chat editor, which take the remaining width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panContact, javax.swing.GroupLayout.PREFERRED_SIZE, 161, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 7, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chatEditor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The header panel stays 50 px high; the chat editor grows vertically from a preferred 268
        // px.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chatEditor, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE))
                    .addComponent(panContact))
                .addGap(11, 11, 11))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        btnAddMembers();
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Toggles the name field between editing and committed.
     */
    private void btnEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditActionPerformed
        buttonMethodChangeName();
    }//GEN-LAST:event_btnEditActionPerformed

    
    
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        cgc.selectAndSendFiles();
    }//GEN-LAST:event_jButton2ActionPerformed

    
    
    private void lblGrpNameMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblGrpNameMouseClicked
    }//GEN-LAST:event_lblGrpNameMouseClicked

    /**
     * Saves whatever the name field holds when it loses focus.
     */
    private void lblGrpNameFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_lblGrpNameFocusLost
        updateTitle();
     }//GEN-LAST:event_lblGrpNameFocusLost

    /**
     * Key listeners run before the field's key binding inserts the typed character, so the text
     * saved here can lag by one key; the focus-lost save stores the final text.
     */
    private void lblGrpNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lblGrpNameKeyTyped
       updateTitle();
    }//GEN-LAST:event_lblGrpNameKeyTyped
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private framecapture.gui.mycomponent.ChatEditor chatEditor;
    private javax.swing.JButton btnEdit;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JTextField lblGrpName;
    private javax.swing.JScrollPane panContact;
    private javax.swing.JPanel panContacts;
    // End of variables declaration//GEN-END:variables

    /**
     * @return the cgc
     */
    public ContactGroupController getCgc() {
        return cgc;
    }

    /**
     * @param cgc the cgc to set
     */
    public void setCgc(ContactGroupController cgc) {
        // Only swaps the reference; sockets already registered with the old controller and the
        // rows in the panel stay as they are.
        this.cgc = cgc;
    }

    /**
     * @return the frmLsGUI
     */
    public FCDialog getFrmLsGUI() {
        return frmLsGUI;
    }

    /**
     * @param frmLsGUI the frmLsGUI to set
     */
    public void setFrmLsGUI(FCDialog frmLsGUI) {
        // btnAddMembers fills lsGui but shows frmLsGUI, so a replacement dialog needs to wrap the
        // same lsGui for the picker to list contacts.
        this.frmLsGUI = frmLsGUI;
    }

    /**
     * @return the thisFrame
     */
    public FCFrame getThisFrame() {
        return thisFrame;
    }

    /**
     * @param thisFrame the thisFrame to set
     */
    public void setThisFrame(FCFrame thisFrame) {
        // Does not move this panel into the new frame; init is what sets the content pane.
        this.thisFrame = thisFrame;
    }

    /**
     * @return the lsGui
     */
    public ListSelectionGUI getLsGui() {
        return lsGui;
    }

    /**
     * @param lsGui the lsGui to set
     */
    public void setLsGui(ListSelectionGUI lsGui) {
        // The existing dialog keeps wrapping the previous picker.
        this.lsGui = lsGui;
    }

    /**
     * @return the screenkit
     */
    public HTMLEditorKit getScreenkit() {
        return screenkit;
    }

    /**
     * @param screenkit the screenkit to set
     */
    public void setScreenkit(HTMLEditorKit screenkit) {
        this.screenkit = screenkit;
    }

    public HTMLDocument getScreendoc() {
        return screendoc;
    }

    public void setScreendoc(HTMLDocument screendoc) {
        this.screendoc = screendoc;
    }

    

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        GlobalFunctions.p("property changer starting");
        // Text the user sends is handed to the controller unchanged as the event's new value.
        if (evt.getPropertyName().equals(this.getChatEditor().TEXT_ADD)) {
            this.cgc.sendText(evt.getNewValue());

        } else if (evt.getPropertyName().equals(this.getChatEditor().MORE_HIST)) {
            // A history request replaces the screen with the group's full history.
            showAllHistory();
        }
        GlobalFunctions.p("property changer done");
    }

    /**
     * @return the chatEditor
     */
    public ChatEditor getChatEditor() {
        return chatEditor;
    }

    /**
     * Add a contact to the group panel unless it is one of the local addresses
     * @param cnt
     */
    public void addContactToPanel(Contact cnt) {
        // Skips the contact when its IP matches any address of the local host, so the local user
        // never gets a row.
        boolean contactExists=false;
        boolean ipaddressexist=false;
        try {
            for(InetAddress addresse:InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())){
                if(addresse.getHostAddress().equals(cnt.getIpAdresse())){
                    ipaddressexist=true;
                }
            }
        } catch (UnknownHostException ex) {
            // If the host cannot be resolved, the flag stays false and the contact is added.
            Logger.getLogger(ContactGroupGUI.class.getName()).log(Level.SEVERE, null, ex);
        }



        if(!ipaddressexist){
            // Reuses the first ContactGUI from the global list with the same IP, so the row shares
            // its icon and popup menu.
            for (ContactGUI cntgui : ContactList.getColContactGui()) {
                if (cntgui.getCnt().getIpAdresse().equals(cnt.getIpAdresse())) {
                    this.addContactGUIToPanel(cntgui);
                    contactExists = true;
                    GlobalFunctions.p("Contact GUi add " + cnt.getContactName() + " " + cnt.getSurname());
                    break;
                }
            }
            // if the contact isn't in the global contact list, create a new gui for it
            if (!contactExists) {
                addContactGUIToPanel(new ContactGUI(cnt));
                GlobalFunctions.p("Contact GUi for not existingg added " + cnt.getContactName() + " " + cnt.getSurname());
            }
        }

       
    }

    /**
     * Add the gui of a contact to the panel and open its group socket
     */
    public void addContactGUIToPanel(ContactGUI cg) {
        // Groups are never shown as participant rows.
        if (cg.getCnt() instanceof ContactGroup) {
            return;
        }

        JLabel jlabel = new JLabel(cg.toString(), cg.getLblLogoStatus().getIcon(), JLabel.LEFT);
        MiniContactGUI mn = new MiniContactGUI(cg.getCnt());
        mn.getLblIcon().setText(cg.toString());
        mn.getLblIcon().setIcon(cg.getLblLogoStatus().getIcon());
        mn.setSize(new Dimension(150, mn.getHeight()));
        // The popup menu comes from the shared ContactGUI, so row actions match those in the main
        // contact list.
        mn.getLblIcon().setComponentPopupMenu(cg.createPopup());

        mn.setSize(50, jlabel.getSize().height);

        //add the gui
        this.getColMiniContGui().add(mn);

        //add the socket and start them
        Contact cnt = cg.getCnt();
        // Each row gets its own ContactSocketForGroup, added with updateSocket false; this method
        // does not check for duplicates, so callers filter out existing participants.
        cgc.addContactSocketForGroup(new ContactSocketForGroup(cnt, cgc), false);

        // The row is added to the inner panel only after the socket is registered.
        panContacts.add(mn);
        GlobalFunctions.p("datat added");
        repaint();
    }

    public ArrayList<MiniContactGUI> getColMiniContGui() {
        return colMiniContGui;
    }

    /**
     * Add contacts to this group
     */
    public void btnAddMembers() throws HeadlessException {
        // Lets the user pick contacts, adds the new ones as rows and participants, names the group
        // after them if it had no name, adds the local user, and saves.
        Collection<ContactGUI> oldContactList = ContactList.getColContactGui();
        // Read before the dialog opens, so an automatic name is used only if the field was blank
        // at that moment.
        boolean nameSet=!lblGrpName.getText().trim().isEmpty();
        String names="";
        try {
            Collection<ContactGUI> lsToBeAdded=new ArrayList<ContactGUI>();

            for (ContactGUI cntGUI : ContactList.getColContactGui()) {
                    // Null entries and groups are left out of the choices.
                    if(cntGUI!=null && !(cntGUI.getCnt() instanceof ContactGroup)){
                        lsToBeAdded.add(cntGUI);
                    }
            }

            this.getLsGui().setAllElements(lsToBeAdded);
            this.getLsGui().setVisible(true);

            this.frmLsGUI.setVisible(true);

            // When the dialog is not validated, names stays empty; a blank-named group then gets
            // an empty name, and the local user is still added.
            if (this.frmLsGUI.isValidated()) {
                boolean first=true;
                for (ContactGUI cg : (Collection<ContactGUI>)this.getLsGui().getSelectedElements()) {
                    // Contacts already in the participant list, by that list's contains check, are
                    // skipped, so no second row or socket is created.
                    if(cg!=null && !this.getCgc().getCntGrp().getParticipants().contains(cg.getCnt())){
                        //Add this contact in panel
                        this.addContactGUIToPanel(cg);
                        
                        // Names are joined as "Name Surname" separated by ", ".
                        if(first){
                            names+= cg.getCnt().getContactName()+" "
                                +cg.getCnt().getSurname();
                            
                            
                            first=false;
                        }else{
                            names+= ", "+ cg.getCnt().getContactName()+" "
                                +cg.getCnt().getSurname();
                        }
                        

                        // The contact joins the participant list only after its row and socket
                        // exist.
                        this.getCgc().getCntGrp().getParticipants().add(cg.getCnt());
                    }
                    

                    
                }
            }

            // Example: "Alpha A, Bravo B, Charlie C, Delta D" is 36 characters and becomes "Alpha
            // A, Bravo B, Charlie C, D...".
            if(names.length() > 30){
                names=names.substring(0,30)+"...";
            }

            if(!nameSet)
            {
                cgc.getCntGrp().setGroupName(names);
                lblGrpName.setText(names);
            }

            //add itself
            Main.getConf().loadContactFromCurrentValues();
            GlobalFunctions.p("added me :"+MyConfigurations.me.getIpAdresse() + " - "+ MyConfigurations.me.getUniqueId());
            // The local user is added at most once; addContactToPanel gives it no row because its
            // IP is local.
            if (!this.getCgc().getCntGrp().getParticipants().contains(MyConfigurations.me)) {
                this.getCgc().getCntGrp().getParticipants().add(MyConfigurations.me);
            }

            //repaint
            this.panContact.setViewportView(this.getPanContacts());
            Main.getPrinframe().getCl().saveContacts();

            this.getPanContacts().doLayout();

            Main.getPrinframe().getCl().saveContacts();
            
            

        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
            Logger.getLogger(ContactGroupGUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Change the name when the edit button is clicked
     */
    public void buttonMethodChangeName() {
        // JTextField starts editable, so the first click commits the current text and locks the
        // field, and the next click unlocks it.
        if(this.lblGrpName.isEditable())
        {
            try {
                cgc.getCntGrp().setGroupName(this.lblGrpName.getText());
                Main.getPrinframe().getCl().saveContacts();
                // The field is locked only after the name has been set and saved, so a veto leaves
                // it editable.
                this.lblGrpName.setEditable(false);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
                Logger.getLogger(ContactGroupGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else{
            this.lblGrpName.setEditable(true);
        }
    }

    /**
     * Saves the field text as the group name without changing whether the field is editable.
     */
    public void updateTitle(){
        try {
                cgc.getCntGrp().setGroupName(this.lblGrpName.getText());
                Main.getPrinframe().getCl().saveContacts();
            } catch (PropertyVetoException ex) {
                Logger.getLogger(ContactGroupGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
    }

    /**
     * Update the contact list
     * @param cgrp
     */
    public void updateMiniContactList(ContactGroup cgrp) {

        // A null group or null participant list adds nothing.
        if(cgrp!=null && cgrp.getParticipants()!=null){
            GlobalFunctions.p("contact group id:"+cgrp.getId());
            for (Contact cnt : cgrp.getParticipants()) {

                // Participants who have left the group and nested groups get no row.
                if (!cgrp.getExitedParticipants().contains(cnt) && !( cnt instanceof ContactGroup)) {
                    this.addContactToPanel(cnt);
                    GlobalFunctions.p("contact added "+cnt.getContactName()+" - "+cnt.getIpAdresse()+" - " +cnt.getSurname()+" - "+cnt.getUniqueId());
                }
            }
        }
    }

    /**
     * @return the panContacts
     */
    public JPanel getPanContacts() {
        return panContacts;
    }

}
