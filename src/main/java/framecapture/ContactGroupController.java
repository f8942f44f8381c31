/*
 * Manages one group chat by holding the ContactGroup model, its window, a MessageHistory and a
 * list of ContactSocketForGroup connections to members. The constructor renders the latest 20
 * history entries as HTML into the chat editor and registers the window and the group in shared
 * collections. Outgoing text and files are appended to the history and sent to each member socket
 * on its own thread. Incoming messages pass through receiveMessage, which either displays, stores
 * and notifies, or removes a member when the message carries the quit marker. Most changes end
 * with saveContactWithThread, which persists the contact list in the background.
 */
package framecapture;

import framecapture.gui.CallPanel;
import framecapture.gui.ContactGroupGUI;
import framecapture.gui.MiniContactGUI;
import framecapture.gui.NotifyGUI;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;
import framecapture.modele.ContactSocketForGroup;
import framecapture.modele.MessageHistory;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;

import tools.GlobalFunctions;

public class ContactGroupController {
    private ContactGroup cntGrp = null;
    private ContactGroupGUI cntGrpGUI = null;
    private MessageHistory msgHis = null;
    /**
     * addContactSocketForGroup keeps one entry per member contact here and rejects group contacts;
     * sendText and selectAndSendFiles send to every entry.
     */
    private ArrayList<ContactSocketForGroup> colSocket
            = new ArrayList<ContactSocketForGroup>();
    
    public ContactGroupController(ContactGroup cntGrp, ContactGroupGUI cntGrpGUI)
    {
        this.cntGrp = cntGrp;
        this.cntGrpGUI = cntGrpGUI;
	this.msgHis = new MessageHistory(cntGrp, cntGrp.getUniqueId(),
		cntGrp.getGroupName());
        this.msgHis.init();
        try {
            // Passing -1 selects the default of the latest 20 entries.
            cntGrpGUI.getChatEditor().addTextToScreenFromAnother(getAndContructMessageHistoryAsHtml(-1), false);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
            Logger.getLogger(ContactGroupController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Avoids registering the same window twice in the static collection shared by all groups.
        if (!ContactGroup.getColContactGroupGUI().contains(cntGrpGUI)) {
            ContactGroup.getColContactGroupGUI().add(cntGrpGUI);
        }
        boolean found = false;
        // Adds the group to the main contact list only when no equal ContactGroup is already
        // there, so reopening a group does not duplicate it.
        for (Contact cnt : Main.getPrinframe().getCl().getListeContact()) {
            if (cnt != null
                    && cnt instanceof ContactGroup
                    && cnt.equals(cntGrp)) {
                found = true;
                break;
            }
        }
        if (!found) {
            Main.getPrinframe().getCl().addConctact(cntGrp);
        }
    }
    /**
     * Return the message history associated to this contact as an html string
     * @param msgsize the number of the previous message to fetch. if its -1, then
     * it uses a default value which is 20
     * @return
     */
    public String getAndContructMessageHistoryAsHtml(int msgsize)
    {
        String hist="";
        //by default, get only the last 20 messages
        int count = msgsize == -1 ? 20:msgsize;
        // When no list exists yet, an empty one is installed and an empty string is returned
        // without the html wrapper.
        if(msgHis.getMsgHT()==null)
        {
            msgHis.setMsgHT(new ArrayList<MessageHistory>());
            return "";
             
        }
        int size = msgHis.getMsgHT().size();
        Date prevDate = null;
        // Walks from the newest entry at the end backwards and prepends each fragment to hist, so
        // the output reads oldest to newest. With 50 entries and the default 20, indexes 49 down
        // to 30 are rendered.
        for(int i=size-1; i>=0; i--)
        {
            MessageHistory msgItem = msgHis.getMsgHT().get(i);
            /** do not add an first level (parent) unexisting message
             */
            if(msgItem!=null && msgItem.getTime() !=null)
            {
                String dateAdd = "";
                String beforeAdd = "";
                String msg = msgItem.getMessage();
                // Strips the document wrapper tags so each stored HTML message can be nested in
                // one combined document. replaceFirst removes only the first occurrence of each
                // opening tag, while replace removes every closing html tag.
                msg = msg.replaceFirst("<head>", "");
                msg = msg.replaceFirst("</head>", "");
                msg = msg.replaceFirst("<html>", "");
                msg = msg.replaceFirst("<body>", "");
                msg = msg.replaceFirst("</body>", "");
                msg = msg.replace("</html>", "");
                if(prevDate==null)
                {
                    prevDate = msgItem.getTime();
                    if(null!=prevDate)
                    {
                        beforeAdd = "<p style=\"text-align:center\"><b> " + prevDate.toLocaleString() + "</b></p>";
                    }
                }
                
                else if( prevDate.getDate()!=msgItem.getTime().getDate()
                        || prevDate.getMonth() != msgItem.getTime().getMonth()
                        || prevDate.getYear() != msgItem.getTime().getYear())
                {
                    dateAdd = "<p style='text-align:center'><b > " + prevDate.toLocaleString() + "</b></p>";
                }
                msg = msg.trim();
                // Received messages and received files share the receive style and show the
                // sender's contact name, or the surname when the name is null or empty.
                if(msgItem.getType()==MessageHistory.RECEIVING_MESSAGE_TYPE) 
                {
                    // Gives the message's first paragraph that has margin-top 0 the receive style
                    // instead.
                    msg = msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style='" + ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE + "'>");
                    hist = "<p style='" + ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE + "'>"
                          + " <font color='blue'> <b>" + (msgItem.getSender().getContactName()!=null && !msgItem.getSender().getContactName().isEmpty()?
                            msgItem.getSender().getContactName():msgItem.getSender().getSurname())
                            + "  " + GlobalFunctions.getAppBundle().getString("at")+ " " +  CallPanel.createTimeStyle(msgItem.getTime())+ "</b></font>: </p>" 
                            + msg + ""
                            + "  "                    
                            + dateAdd + hist;
                }else if(msgItem.getType()==MessageHistory.RECEIVING_FILE_TYPE)
                {
                    msg = msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style='" + ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE + "'>");
                    hist = "<p style='" + ChatMessageManager.CHAT_MESSAGE_RECEIVE_STYLE + "'>"
                          + " <font color='blue'> <b>" + (msgItem.getSender().getContactName()!=null && !msgItem.getSender().getContactName().isEmpty()?
                            msgItem.getSender().getContactName():msgItem.getSender().getSurname())
                            + "  " + GlobalFunctions.getAppBundle().getString("at")+ " " +  CallPanel.createTimeStyle(msgItem.getTime())+ "</b></font>: </p>" 
                            + msg + ""
                            + "  "                    
                            + dateAdd + hist;
                }
                else {
                    // Any other type, such as sent messages or sent files, is labelled with the
                    // localized "ME" text and uses the send style.
                    msg = msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style=''>");
                    hist = "<p style='"+ ChatMessageManager. CHAT_MESSAGE_SEND_STYLE+"' >"
                            + " <font color='blue'> <b>" + (GlobalFunctions.getAppBundle().getString("ME"))
                            + "  " + GlobalFunctions.getAppBundle().getString("at")+ " " +  CallPanel.createTimeStyle(msgItem.getTime())+ "</b></font>: </p>"
                            + msg + "" 
                            + " " + dateAdd + hist;
                }
                prevDate = msgItem.getTime();
            }
            // count drops once per index visited, including entries skipped for having no time, so
            // the limit applies to positions rather than to rendered messages.
            count--;
            if(msgItem!=null && msgItem.getTime() !=null)
            {
                //means we have reached a number of messages to look        
                if(count==0)
                {
		    // Frames the block with the oldest shown entry's time at the top and the current time
		    // at the bottom.
		    hist = "<p style=\"text-align:center\"><b> "
			    + msgItem.getTime().toLocaleString()
			    + "</b></p>" + hist;
		    hist = hist
			    + "<p style=\"text-align:center\"><b> "
			    + new Date().toLocaleString()
			    + "</b></p>";
                    break;
                }
                //means we are at the top of the messages and we are counting less than the
                //number asked
                if(i==0)
                {
		    hist = "<p style=\"text-align:center\"><b> "
			    + msgItem.getTime().toLocaleString()
			    + "</b></p>" + hist;
		    hist = hist
			    + "<p style=\"text-align:center\"><b> "
			    + new Date().toLocaleString()
			    + "</b></p>";
                }
            }
        }
        // Rewraps all fragments in a single html document for the chat editor.
        hist = "<html><body>" + hist + "</body></html>";
        return hist;
    }

    public void addContactSocketForGroup(ContactSocketForGroup cntSFG, boolean updateSocket)
    {
        // Group contacts are ignored, so only individual members get sockets.
        if(cntSFG.getCnt() instanceof ContactGroup) return;
        boolean containsContact = false;
        ContactSocketForGroup sfgFound = null;
        // Contacts are compared with equals, and the scan keeps the last matching entry.
        for(ContactSocketForGroup csfg: this.colSocket)
        {
            if(csfg!=null
                    && csfg.getCnt()!=null
                    && csfg.getCnt().equals(cntSFG.getCnt())
                    )
            {
                containsContact=true;
                sfgFound = csfg;
            }
        }
        // A new contact's wrapper is stored as given. For a known contact only its socket is
        // swapped, and only when updateSocket is true, so the existing wrapper object stays in the
        // list. With updateSocket false a duplicate has no effect.
        if(!containsContact)
        {
            sfgFound = cntSFG;
            this.colSocket.add(sfgFound);
        }
        else if(updateSocket){
            sfgFound.setSkt(cntSFG.getSkt());
        }
    }
    
    /**
     * Send text (either as a Message history or as a string) from the group panel to the group
     * @param newValue
     */
    public void sendText(Object newValue)
    {
        MessageHistory msgHist = null;
        
        // Accepts a ready MessageHistory or a raw string. Any other type, including null, returns
        // with nothing stored or sent.
        if(newValue instanceof MessageHistory)
        {
            msgHist = (MessageHistory) newValue;
        } else if (newValue instanceof String) {
            msgHist = new MessageHistory(cntGrp, (String) newValue, cntGrp.getId() + "",
                    cntGrp.getCreatedDate() + "");
        }else
        {
            return;
        }
        
        // The send time overwrites any time already set on a passed MessageHistory.
        msgHist.setTime(new Date());
        // The entry is stored before the sends start, so it is in the history however the member
        // threads finish.
        this.getMsgHis().add(msgHist);
        GlobalFunctions.p("finished testing. Starting the sending operation");
        for(ContactSocketForGroup cnt : colSocket)
        {
            final MessageHistory msgForTh = msgHist;
            if(cnt!=null && !cnt.equals(cntGrp) && !(cnt.getCnt() instanceof ContactGroup))
            {
                final ContactSocketForGroup cntTemp = cnt;
                // Each member gets its own thread, so a slow member does not delay the others.
                // Sends finish in no fixed order, and the method returns before they complete.
                Thread th = new Thread("send message"){
                    public void run()
                    {
                        cntTemp.sendMessage(msgForTh);
                    }
                };
                th.start();
            }
        }
        this.getCntGrp().setLastChatDate(new Date());
        saveContactWithThread();
    }
    
    public void selectAndSendFiles()
    {
        Fchooser fcSendFile = new Fchooser("OK",
                                "All types",
                                "", "Select a file",
                                0, true);
        // The same array of chosen files is shared by every member thread below.
        final File[] filesToSend = fcSendFile.getfalerttable();
        
        for(ContactSocketForGroup cnt : colSocket)
        {
            if(cnt!=null && !cnt.equals(cntGrp) && !(cnt.getCnt() instanceof ContactGroup))
            {
                final ContactSocketForGroup cntTemp = cnt;
                Thread th = new Thread("send message"){
                    public void run()
                    {
                        cntTemp.selectAndSendFile(filesToSend);
                    }
                };
                th.start();
            }
        }
        //add the history of files to the contact item
        Main.getConf().loadContactFromCurrentValues();
        for(File fileToSend: filesToSend)
        {
            try {
                // Each file becomes a SENDING_FILE_TYPE entry linking to its absolute path. It
                // goes through receiveMessage with no socket, so it is shown, stored and saved
                // like an incoming message, and it is rendered with the send style because its
                // type is not a receiving type.
                MessageHistory msg = new MessageHistory("<a href=\""
                        + fileToSend.getAbsolutePath() + "\">" + "File:"
                        + fileToSend.getName() + ", sent</a>"
                        , new Date(), MessageHistory.SENDING_FILE_TYPE);
                msg.setReceivedFile(fileToSend);
                msg.setSender(MyConfigurations.me);
                this.receiveMessage(msg, MyConfigurations.me, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //end adding the file history
    }
    
    /**
     * @return the cntGrp
     */
    public ContactGroup getCntGrp() {
        return cntGrp;
    }

    /**
     * @param cntGrp the cntGrp to set
     */
    public void setCntGrp(ContactGroup cntGrp) {
        this.cntGrp = cntGrp;
    }

    /**
     * @return the cntGrpGUI
     */
    public ContactGroupGUI getCntGrpGUI() {
        return cntGrpGUI;
    }

    /**
     * @param cntGrpGUI the cntGrpGUI to set
     */
    public void setCntGrpGUI(ContactGroupGUI cntGrpGUI) {
        this.cntGrpGUI = cntGrpGUI;
    }
    
    public void saveContactWithThread()
    {
        // A new thread is started on every call, so saving never blocks the calling thread.
        Thread th = new Thread(){
            public void run()
            {
                Main.getPrinframe().getCl().saveContacts();
            }
        };
        th.start();
    }
    
    /**
     * Function for receive message which just wrap calls for receive message on contact gui and updates its history
     */
    public void receiveMessage(MessageHistory message, Contact cnt, ContactSocketForGroup csfg){
        try {
            //remove the contact from group
            if(message.getMessage().contains("<!--|*-quit-*|-->"))
            {
                // The marker text is replaced by a readable notice built from the contact's name
                // and surname plus the localized quit text. With a null contact only ": " and the
                // quit text remain.
                message.setMessage((cnt!=null?
                    " IM from " + cnt.getContactName() + " " + cnt.getSurname():"")
                    + ": " + GlobalFunctions.getAppBundle().getString("Hasquitedconversation")
                    );
                cntGrpGUI.addMessageToScreen(message, cnt);
                this.getMsgHis().add(message);
                // Removes the member from the participants, its mini panel and the socket list.
                // The panel is revalidated and repainted so the layout updates.
                cntGrp.getParticipants().remove(cnt);
                MiniContactGUI mnToRemove = null;
                for(MiniContactGUI mn : cntGrpGUI.getColMiniContGui())
                {
                    if(mn!=null && mn.getCnt().equals(cnt))
                    {
                        mnToRemove = mn;
                    }
                }
                cntGrpGUI.getPanContacts().remove(mnToRemove);
                cntGrpGUI.getPanContacts().revalidate();
                cntGrpGUI.getPanContacts().repaint();
                cntGrpGUI.getColMiniContGui().remove(mnToRemove);
                this.colSocket.remove(csfg);
                // The quit path returns without a notification and without saving the contact
                // list.
                return;
            }
            GlobalFunctions.p("Receieved message from "+ cnt);
            cntGrpGUI.addMessageToScreen(message, cnt);
            this.getMsgHis().add(message);
            this.getCntGrp().setLastChatDate(new Date());
            // A notification is raised only when the window is hidden or minimized. After
            // prompt(-1), MessageManager.getPlMessage() is started when it is not null.
            if(!cntGrpGUI.getThisFrame().isVisible()
                    || cntGrpGUI.getThisFrame().getState()==Frame.ICONIFIED)
            {
                NotifyGUI ntGUI = new NotifyGUI(cntGrpGUI.getThisFrame(), cnt != null ? " IM from "
                        + cnt.getContactName() + " " + cnt.getSurname() : "",
                        message.getMessage());
            ntGUI.prompt(-1);
            if(MessageManager.getPlMessage()!=null)
            {
                MessageManager.getPlMessage().start();
            }
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            Logger.getLogger(ContactGroupController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(ContactGroupController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Also reached after a logged BadLocationException or IOException, so the save still runs.
        saveContactWithThread();
    }

    /**
     * @return the colSocket
     */
    public ArrayList<ContactSocketForGroup> getColSocket() {
        return colSocket;
    }

    /**
     * @return the msgHis
     */
    public MessageHistory getMsgHis() {
        return msgHis;
    }
}
