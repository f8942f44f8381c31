/*
 * Runs one chat session with a single contact by exchanging HTML text messages over two plain TCP
 * sockets. After construction, start() must be called: run() opens the outgoing socket to the
 * contact's IP and writing port, and it launches a MessageReceiver that listens on the local
 * server port. The MessageReceiver accepts only connections from the contact's IP and gives each
 * one a MyMessageSocketListener, which reads chunks ending in '\r' and passes them to
 * updateTextField. updateTextField either acts on a control marker (bye, closeAll, status, call
 * request, transmitter-ready) or appends the HTML to the shared screen document and the
 * MessageHistory. sendTexte writes through the same shared socket and writer, and it tears the
 * session down and tries to call the contact again when the peer resets the connection.
 */
package framecapture;

import framecapture.gui.AnswerCallGUI;
import framecapture.gui.Call;
import framecapture.gui.CallPanel;
import framecapture.gui.NotifyGUI;
import framecapture.modele.Contact;
import framecapture.modele.MessageHistory;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import tools.GlobalFunctions;

/**
 * The thread body only sets up the connection; every other method runs on the caller's thread,
 * either a UI thread or a listener thread, and they share the fields below.
 */
public class ChatMessageManager extends Thread{
    /**
     * Return simple class lock
     * @return
     */
    public static Object getClassLock() {
	    return classLock;
    }

    /**
     * Set simple class lock
     * @param aClassLock
     */
    public static void setClassLock(Object aClassLock) {
	    classLock = aClassLock;
    }
    /**
     * Set or read only through getNom and setNom.
     */
    private String nom="";
    /**
     * Local port on which MessageReceiver opens its ServerSocket to receive the contact's
     * messages.
     */
    private int serverPort=0;
    /**
     * Outgoing socket to the contact; it stays null until run() connects it, and sendTexte writes
     * only while this and out are both non-null.
     */
    private Socket socketContact=null;
    /**
     * Listening socket, set by MessageReceiver once binding succeeds; close() closes it, which
     * makes that receiver's accept loop return.
     */
    private ServerSocket server=null;
    /**
     * Remote port that run() connects to on writtingIP.
     */
    private int writingPort=0;
    /**
     * Every MyMessageSocketListener loops until this becomes true.
     */
    private boolean stopped=false;
    /**
     * Writer over socketContact's output stream; close() sets it back to null, which sends
     * sendTexte into its waiting and reconnect branch.
     */
    private BufferedWriter out=null;
    private String writtingIP="";
    /**
     * Becomes true only after the first accepted connection, and until then run() creates a new
     * MessageReceiver on each pass.
     */
    private boolean startedReceiver= false;
    private  MessageReceiver msgRc= null;
    private JEditorPane screen=null;
    private HTMLDocument screendoc=null;
    private CallPanel callp=null;
    private MessageHistory msHs;
        /**
         * Defaults to the Class object of ChatMessageManager and can be swapped through
         * setClassLock.
         */
        private  static Object classLock=ChatMessageManager.class;
        /**
         * Both call markers are found with contains() in updateTextField, so a marker can sit
         * anywhere inside the received text.
         */
        public final static String  CALL_BY_AUDIO_MESSAGE ="<!--call_audio_by_message-->";
            public final static String  CALL_BY_VIDEO_MESSAGE ="<!--call_video_by_message-->";




 /**
  * Inline CSS for the paragraph headers of received and sent messages; these fields are public and
  * not final, so a change applies to all rendering done afterwards.
  */
 public static String CHAT_MESSAGE_RECEIVE_STYLE = "background:#F1F3F0;text-align:left";
 public static String CHAT_MESSAGE_SEND_STYLE = "background:#FFFEE0;";
           
    
      /**
     * constructor used by the caller to init the chatManager
     * @param serverPort
     * @param writingPort
     * @param writtingIP
     * @param screen
     * @param screendoc
     * @param p 
     */
    public ChatMessageManager ( int serverPort, int writingPort, String writtingIP,  JEditorPane screen, HTMLDocument screendoc, CallPanel p)
    {
       
        // p must be non-null and must have a contact, because the history and labels below read
        // from it; no socket is opened here.
        this.serverPort=serverPort;
        this.writingPort=writingPort;
        this.screendoc=screendoc;
        this.writtingIP=writtingIP;
        this.screen=screen;
        this.callp=p;
      // The history is keyed by the contact, the peer IP and the local name, and init() is called
      // before anything is rendered.
      msHs= new MessageHistory(callp.getContactToCal(), writtingIP,callp.getContactToCal().getLocalName());
       msHs.init();
      // An argument of -1 renders the 10 most recent history entries.
      callp.addTextToScreen(getAndContructMessageHistoryAsHtml(-1));
      callp.getLblName().setText(callp.getContactToCal().getContactName()+" "+callp.getContactToCal().getSurname());
       callp.updateContactStatus();
      callp.getVsc().setVisible(false);
     
    }
    
    /**
     * Counts the one-second retries in sendTexte's waiting branch; it is reset after a successful
     * write or after 20 retries.
     */
    private int sendWaitCounts=0; 
    /**
     * Returns true when the text was written or reconnect() succeeded, and false when the peer is
     * gone or the waiting branch gives up.
     */
    public boolean sendTexte(String texte)
    {
        if(getSocketContact()!=null  &&  getOut()!=null)
        {
            try {
                
                GlobalFunctions.p("text to send = " + texte);
                
                // The listener ends each message at the first '\r', so the "\r" here closes this
                // message; the "\n" left after it becomes leading whitespace of the next chunk,
                // and a whitespace-only chunk is dropped on the receiving side.
                getOut().write(texte + "\n "+" \r\n");
                getOut().newLine();
                getOut().flush();
                
                callp.getContactToCal().setLastChatDate(new Date());
                sendWaitCounts=0;
            } catch (SocketException se) {
                callp.getJxBusy().setBusy(true);
               
                // The session is torn down only when the exception text mentions reset, closed or
                // pipe; any other SocketException falls through to return false.
                if(se.getMessage().contains("reset") || se.getMessage().contains("closed") || se.getMessage().contains("pipe"))
                {
                                                // Each resource is closed in its own try, so a
                                                // failure on one does not skip closing the others.
                                                try
                                            {
                                               getSocketContact().close();
                                            }catch( IOException ex)
                                            {
                                                Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            try
                                            {
                                                getServer().close();
                                            }catch( IOException ex)
                                            {
                                                Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            try
                                            {
                                                getOut().close();
                                            }catch( IOException ex)
                                            {
                                                Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            // Marks the contact offline and closes the call before
                                            // reconnecting, so the UI shows the drop.
                                            this.callp.getContactToCal().setState(Contact.OFFLINE);
                                            callp.updateContactStatus();
                                            this.getCallp().closeCall();
                                            close();
                                           try
                                           {
                                               // With a security manager installed, a refused
                                               // connect permission throws here, and the catch
                                               // below turns it into the host-unreachable message.
                                               if(System.getSecurityManager()!=null) System.getSecurityManager().checkConnect(this.callp.getContactToCal().getIpAdresse(), Main.getConf().getServerPort());
                                                try 
                                                {
                                                    finalize();
                                                } catch (Throwable ex) {
                                                    Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                                }

                                               // Runs the Call on the current thread through run(),
                                               // not start(), so this method blocks until the call
                                               // attempt finishes.
                                               Call call= new Call(this.callp.getContactToCal(), true, false, false,Main.getPrinframe().getCl());
                                               call.run();
                                               // When the new attempt produced a call panel, the
                                               // history is reloaded and the unsent text is sent
                                               // again through that panel.
                                               if(callp.getContactToCal().getCallPanel()!=null)
                                               {
                                                   callp.getContactToCal().getCallPanel().loadHistory();
                                                   callp.getContactToCal().getCallPanel().addTextToScreenAndSend(texte);
                                               }
                                                  // After a 60-second pause the method calls itself
                                                  // again; close() left out null, so the retry goes to
                                                  // the else branch below.
                                                  Thread.currentThread().sleep(1000*60);//while the contact is busy we wait continuously
                                                  return sendTexte(texte);

                                           }catch(Exception e)
                                           {
                                                // Shows the busy icon and the localized
                                                // host-unreachable text with the contact's name,
                                                // passing 30 as the duration argument.
                                                callp.showTempStatusMessage(new ImageIcon(getClass().getResource("/framecapture/image/busy.png")), GlobalFunctions.getAppBundle().getString("HOST_UNREACHABLE")+": "+this.callp.getContactToCal().getContactName() ,30);
                                             
                                                e.printStackTrace();

                                           }
                    
                }
                                            callp.getJxBusy().setBusy(false);
                                            return false;

            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                
            }
        }
        else
        {
            // A null receiver means run() has not launched a MessageReceiver yet, so reconnect()
            // is tried instead of waiting.
            if(getMsgRc()==null) 
            {
                if( reconnect()) return true; else return false;
            }else
            {
                GlobalFunctions.p("trying to add texte when null in chat message manager texte:"+texte);

                // Checks again in case run() connected the socket while this call was being made.
                if(getSocketContact()!=null  &&  getOut()!=null)
                {
                    return sendTexte(texte);
                }
                // Waits one second per attempt. Starting from 0, the counter reaches 20 after 20
                // recursive calls, and the 21st call resets it and returns false, about 21 seconds
                // in all unless a connection appears first.
                try {
                    Thread.currentThread().sleep(1000);
                    if(sendWaitCounts<20)
                    {
                        sendWaitCounts++;
                        return this.sendTexte(texte);
                    }
                    sendWaitCounts=0;
                    return false;
                } catch (InterruptedException ex) {
                    Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
               
            }
            
            
        }
        // Reached after a successful write, so typing is allowed again.
        callp.getTypingBox().setEnabled(true);
        return true;
    }
    
    /**
     * Walks the history from the newest entry to the oldest and prepends each rendered entry, so
     * the result reads in time order. msgsize -1 means 10, and an empty list is created when none
     * exists.
     */
    public String getAndContructMessageHistoryAsHtml(int msgsize)
    {
        String hist="";
        int count=(msgsize==-1) ? 10:msgsize;
        if(msHs.getMsgHT()==null)
        {
            // With no history list, an empty one is installed so later add() calls have a list,
            // and an empty string is returned.
            msHs.setMsgHT(new ArrayList<MessageHistory>());
            return "";
        }
        int size=msHs.getMsgHT().size();
        MessageHistory msgHis;
        Date prevDate=null;
        for(int i=size-1; i>=0; i--)
        {
            msgHis= msHs.getMsgHT().get(i);
            if(msgHis!=null && msgHis.getTime()!=null)
            {
            String dateAdd="";
            String beforeAdd="";
            String msg=msgHis.getMessage();
            // Strips the document wrappers so the stored fragments can be joined into one body;
            // replaceFirst removes only the first occurrence of each tag.
            msg=msg.replaceFirst("<head>", "");
            msg=msg.replaceFirst("</head>", "");
            msg=msg.replaceFirst("<html>", "");
            msg=msg.replaceFirst("<body>", "");
            msg=msg.replaceFirst("</body>", "");
            msg=msg.replace("</html>","");
            // Entries that are empty after stripping are skipped before count is decremented, so
            // they do not use up the message limit.
            if(msg.isEmpty()) continue;
            //add date
            if(prevDate==null)
            {
                prevDate=msgHis.getTime();
                if(prevDate!=null)
                    beforeAdd="<p style=\"text-align:center;border:1px;\"><b> "+prevDate.toLocaleString()+"</b></p>";
            
            }else
            {
                // Because the walk runs backwards, prevDate belongs to the newer neighbour, and
                // when the day, month or year differs its date header is placed after this older
                // message, just before the first message of the newer day.
                if((prevDate.getDate()!=msgHis.getTime().getDate())
                        || (prevDate.getMonth()!=msgHis.getTime().getMonth())
                        || (prevDate.getYear()!=msgHis.getTime().getYear()))
                {
                    dateAdd="<p style='text-align:center; border:1px;'><b > "+prevDate.toLocaleString()+"</b></p>";
                }
            
            }
           msg=msg.trim();
            
            // Received messages and received files are both labelled with the contact's name;
            // every other type is rendered as the local user's message under the localized "ME"
            // label.
            if(msgHis.getType()==MessageHistory.RECEIVING_MESSAGE_TYPE){
                    msg=msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style=''>");
                    hist=		"<p style='"+CHAT_MESSAGE_RECEIVE_STYLE+"'>"+
                            " <font color='blue'> <b>"+getCallp().getContactToCal().getContactName()+"  "+GlobalFunctions.getAppBundle().getString("at")+" "+CallPanel.createTimeStyle(msgHis.getTime())+"</b></font></p>"+
                            msg+""+
                            "  "+dateAdd+
                            hist;
                    
            }
            else
            if(msgHis.getType()==MessageHistory.RECEIVING_FILE_TYPE)
            {
        msg=msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style=''>");
                    hist=		"<p style='"+CHAT_MESSAGE_RECEIVE_STYLE+"'>"+
                             " <font color='blue'> <b>"+getCallp().getContactToCal().getContactName()+"  "+GlobalFunctions.getAppBundle().getString("at")+" "+CallPanel.createTimeStyle(msgHis.getTime())+"</b></font></p>"+
                    msg+""+
                            "  "+dateAdd+
                    hist;
            }else
            {
                    msg=msg.replaceFirst("<p style=\"margin-top: 0\">", "<p style=''>");  
                    hist=		"<p style='"+CHAT_MESSAGE_SEND_STYLE+"' >"+
                             " <font color='blue'> <b>"+GlobalFunctions.getAppBundle().getString("ME")+"  "+GlobalFunctions.getAppBundle().getString("at")+" "+CallPanel.createTimeStyle(msgHis.getTime())+"</b></font></p> "+
                    msg+""+
                            " "+dateAdd+
                    hist;
            }
            // Only entries with a time update prevDate, which the day-change test and the closing
            // header both rely on.
            prevDate=msgHis.getTime();
            }
            
              // Counts every entry reached, including those without a time. For example, with 15
              // timed entries and msgsize -1 the count reaches 0 at the 10th newest entry, the
              // walk stops there, and the 5 oldest entries are left out.
              count--;
            if(msgHis!=null && msgHis.getTime()!=null){
               // Frames the shown range with the oldest shown entry's time above it and the
               // current time below it.
               if(count==0){
                    hist="<p style=\"text-align:center; border:1px;\"><b> "+(msgHis.getTime().toLocaleString())+"</b></p>"+hist;
                    hist=hist+"<p style=\"text-align:center; border:1px;\"><b> "+(new Date().toLocaleString())+"</b></p>";
                    break;

              } else   if(i==0 ){

                   hist="<p style=\"text-align:center; border:1px;\"><b> "+(msgHis.getTime().toLocaleString())+"</b></p>"+hist;
                   hist=hist+"<p style=\"text-align:center; border:1px;\"><b> "+(new Date().toLocaleString())+"</b></p>";


              }
            
            
            }else {
                  // An entry without a time ends the walk once a timed entry has been seen, using
                  // the last timed entry's date as the opening header; before that, the walk goes
                  // on.
                  if(prevDate!=null)
               {
                   hist="<p style=\"text-align:center; border:1px;\"><b> "+(prevDate.toLocaleString())+"</b></p>"+hist;
                    hist=hist+"<p style=\"text-align:center; border:1px;\"><b> "+(new Date().toLocaleString())+"</b></p>";
                    break;  
               }
            
            }
           
        }
        // Wraps the fragments into one HTML document for the editor pane.
        hist="<html><body>"+hist+"</body></html>";
            return hist;
    }
    
    /**
     * Called by each MyMessageSocketListener with one received chunk. The markers are tested in
     * the order below and the first match wins; bye, closeAll, both call markers and the
     * transmitter notice return without displaying anything.
     */
    public void updateTextField(String texteToAdd, Contact ctc)
    {
        try 
        {
           
              if(texteToAdd.contains("<--bye--/>"))
              {

                  getCallp().closeCall();
                  // Wakes every thread waiting on the transmit lock and, while still holding it,
                  // marks the receiver's data as received and wakes its waiters, so threads
                  // blocked for the call can move on after the peer hangs up.
                  synchronized (getCallp().getTransmitInitialised())
                 {
                     
                      GlobalFunctions.p("transmit terminé");
                      getCallp().getTransmitInitialised().notifyAll();
                      if(getCallp().getReceiver()!=null)
                      {
                          synchronized(getCallp().getReceiver().dataSync )
                          {
                           getCallp().getReceiver().dataReceived=true;
                           getCallp().getReceiver().dataSync.notifyAll();
                          }
                      }
                 }
                 getCallp().getLblMsg().setText(GlobalFunctions.getAppBundle().getString("CALL_ENDED_BY_USER"));
              return;
          }
          else if(texteToAdd.contains("<--closeAll--/>"))
              {
                // Closes the call and both of this manager's sockets; the listener threads keep
                // running until stopped is set.
                getCallp().closeCall();
                this.close();
                return;
              }
              else if(texteToAdd.contains("<--new status:-/>"))
              {
                  // The text after the marker must be a whole integer state; a
                  // NumberFormatException is not caught here and reaches the listener's catch.
                  String status=texteToAdd.replace("<--new status:-/>", "").trim();
                  GlobalFunctions.p("status ="+status);
                  // This branch does not return, so the status message goes on to the transmitter
                  // check and the display steps below.
                  getCallp().getContactToCal().setState(Integer.parseInt(status));
              }else if(texteToAdd.contains(CALL_BY_AUDIO_MESSAGE))
              {
                    
                        // showCallGUI blocks this listener thread until it returns; 0 accepts the
                        // call and opens the audio transmit and receive, and any other result
                        // sends a bye back to the caller.
                        int i=(new AnswerCallGUI(Main.getPrinframe(), true, getCallp().getContactToCal())).showCallGUI(60, MessageManager.getPl());
                         if(i==0)
                         {
                            getCallp().getFcFrame().setVisible(true);
                            getCallp().initTransmitAndReceiveFromClassPropetiesForAudio();

                         }else
                         {
                             sendTexte(" <--bye--/>");
                         }
                    return;
               }else if(texteToAdd.contains(CALL_BY_VIDEO_MESSAGE))
              {
                    
                        // Handles the video request the same way as the audio one, but starts the
                        // video transmit and receive.
                        int i=(new AnswerCallGUI(Main.getPrinframe(), true, getCallp().getContactToCal())).showCallGUI(60, MessageManager.getPl());
                         if(i==0)
                         {
                            getCallp().getFcFrame().setVisible(true);
                            getCallp().initTransmitAndReceiveFromClassPropetiesForVideo();

                         }else
                         {
                             sendTexte(" <--bye--/>");
                         }
                    return;
               }

              //CHECK NOTIFICATION OF TRANSMIT
              if(texteToAdd.contains(MyConfigurations.getTransmiterInit()))
              {
                  synchronized (getCallp().getTransmitInitialised())
                 {
                      GlobalFunctions.p("transmit confirmed");
                      getCallp().getTransmitInitialised().notifyAll();
                 }
                   
                  return;
              }
              // A popup is shown only when the call frame is hidden or iconified;
              // MessageManager.getPlMessage() is started as well when it is not null.
              if(!getCallp().getFcFrame().isVisible() || getCallp().getFcFrame().getState()==javax.swing.JFrame.ICONIFIED)
               {
                     NotifyGUI ntGUI= new NotifyGUI(getCallp().getFcFrame()," IM from "+ctc.getContactName()+ctc.getSurname(), texteToAdd); 
                        ntGUI.prompt(-1);
                        if(MessageManager.getPlMessage()!=null) MessageManager.getPlMessage().start();
               }
             
           HTMLEditorKit html = (HTMLEditorKit)getScreen().getEditorKit();  
           // Removes the document wrappers with regex replaceAll so the fragment can be inserted
           // into the existing document.
           texteToAdd=texteToAdd.replaceAll("<body>", "").replaceAll("</body>", "");
           texteToAdd=texteToAdd.replaceAll("<head>", "").replaceAll("</head>", "");
           texteToAdd=texteToAdd.replaceAll("<body>", "").replaceAll("</body>", "");
           texteToAdd=texteToAdd.replaceAll("<html>", "").replaceAll("</html>", "");
           // Turns the editor's default first paragraph into a header with the sender (the contact
           // name, or the surname when the name is null or empty) and the current time; text
           // without that exact paragraph gets no header.
           texteToAdd=texteToAdd.replace("<p style=\"margin-top: 0\">",
                   "<p> <p style='"+                                      
                  "width:100%;"+CHAT_MESSAGE_RECEIVE_STYLE+"'> <font color='blue'> <b>"+(ctc.getContactName()!=null && !ctc.getContactName().isEmpty()?ctc.getContactName() : ctc.getSurname() )+"  "+GlobalFunctions.getAppBundle().getString("at")+" "+CallPanel.createTimeStyle(new Date())+"</b></font> </p>");
           // Appends at the current end of the shared document.
           html.insertHTML(getScreendoc(), getScreendoc().getLength(), texteToAdd, 0, 0, null);
           // Stores the processed HTML, header included, through the call panel's manager, so it
           // comes back on the next history load.
           getCallp().getCmg().getMsHs().add(texteToAdd, MessageHistory.RECEIVING_MESSAGE_TYPE, new Date());
           ctc.setLastChatDate(new Date());
           // Saves the contacts so the last chat date just set is persisted.
           Main.getPrinframe().getCl().saveContacts();
           // Moves the view and the caret to the end so the newest message is visible.
           this.callp.getEditorScreen().scrollRectToVisible(new Rectangle(screen.getX(), screen.getY(), 1, 1));
           screen.setCaretPosition(screen.getDocument().getLength());
           this.getScreen().repaint();
           this.getCallp().repaint();


        } catch (BadLocationException ex) {
            Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
       
    }
    /**
     * Closes the outgoing socket and the listening socket, each in its own try so one failure does
     * not stop the other. Clearing out makes later sendTexte calls take the waiting or reconnect
     * branch.
     */
    public void close()
    {
        try
        {
              this.getSocketContact().close();
        }catch(Exception e){e.printStackTrace();}
        
          try
          {
            this.getServer().close();
          }catch(Exception e){e.printStackTrace();}
          this.setOut(null);
       
          
          
    }
    /**
     * Tries once per second, for up to 60 passes, to start the receiver and connect the outgoing
     * socket. The loop breaks only on the pass after the socket is set, so a connection made on
     * the first pass ends the loop after about two seconds.
     */
    public void run()
    {
        for(int i=0; i<60; i++)
        {
              try {
                 Thread.currentThread().sleep(1000);
             } catch (InterruptedException ex) {
                 Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
             }
             if(!isStartedReceiver()){
                     GlobalFunctions.p("serverport port :"+getServerPort()+"\n");
                    try
                    {
                       // Creates a new MessageReceiver on each pass until a connection has been
                       // accepted; a later receiver that finds the server already set runs through
                       // its loop without binding again.
                       setMsgRc( new MessageReceiver(getServerPort()));
                        getMsgRc().start();
                    }catch(Exception e)
                   {
                        e.printStackTrace();
                   }
                 }
             if(getSocketContact()==null)
             {
              try
              {
                   
                    GlobalFunctions.p("message ip= "+getWrittingIP()+" message port :"+getWritingPort()+"\n");
                    // On failure the exception is logged and socketContact stays null, so the next
                    // pass tries again.
                    setSocketContact(new Socket(getWrittingIP(), getWritingPort())); //we write the messages to the contact's port
                   setOut( new BufferedWriter( new OutputStreamWriter( getSocketContact().getOutputStream())));
                    
              } catch (UnknownHostException ex) {
                  ex.printStackTrace();
                    Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
              }catch(Exception ex)
              {
                  ex.printStackTrace();
                    Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);

              }
                
             }else
                 break;
        }
        
        
    }


    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public Socket getSocketContact() {
        return socketContact;
    }

    public void setSocketContact(Socket socketContact) {
        this.socketContact = socketContact;
    }

   

    
    public ServerSocket getServer() {
        return server;
    }

    public void setServer(ServerSocket server) {
        this.server = server;
    }

    public int getWritingPort() {
        return writingPort;
    }

    public void setWritingPort(int writingPort) {
        this.writingPort = writingPort;
    }

   

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Setting true ends each listener loop after its current read.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

   

    public BufferedWriter getOut() {
        return out;
    }

    /**
     * sendTexte writes only while both this and socketContact are non-null.
     */
    public void setOut(BufferedWriter out) {
        this.out = out;
    }

   

    public String getWrittingIP() {
        return writtingIP;
    }

    public void setWrittingIP(String writtingIP) {
        this.writtingIP = writtingIP;
    }

  

    public boolean isStartedReceiver() {
        return startedReceiver;
    }

    public void setStartedReceiver(boolean startedReceiver) {
        this.startedReceiver = startedReceiver;
    }
     /**
      * Reads messages from one accepted connection and passes each one to updateTextField on this
      * listener's own thread.
      */
     class MyMessageSocketListener implements Runnable
    {
        
        Socket client = null;
        BufferedReader in= null;
        
          
        
        MyMessageSocketListener(Socket client)
        {
            this.client = client;
           
        }        
        public void run()
        {
            
                if(client!=null)
                {
                    String texte="";
                    GlobalFunctions.p("started run");
                    
                    // Exceptions inside the loop are printed and reading continues, so only end of
                    // stream or stopped ends the thread.
                    while(!isStopped())
                    {
                        texte="";
                        try
                        {
                            
                        
                            // The reader is created on first use and reused for all later
                            // messages.
                            if(in==null) in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                           
                            GlobalFunctions.p("initialised buffer reader");

                           int counts=0;
                                // Polls every 100 ms until data is available, making a new reader
                                // over the same stream on each poll.
                                while(!in.ready())
                                {
                                    in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                                    try {
                                        Thread.currentThread().sleep(100);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    counts++;
                                }
                                char c='0';
                                // Reads one character at a time up to and including '\r', so the
                                // returned text keeps the '\r' and any leading line separators
                                // left from the previous message.
                                while(c!='\r')
                                {
                                    int r=in.read();
                                    // -1 means the contact closed the stream, so the socket is
                                    // closed and this thread ends.
                                    if(r==-1)
                                    {//the contact closed the connection
                                        client.close();
                                        return;
                                    }
                                    c=(char)r;
                                    texte+=""+c;
                                }
                       // Whitespace-only chunks, such as a lone line separator, are not passed on.
                       if(!texte.trim().isEmpty()) updateTextField(texte, getCallp().getContactToCal());
                            GlobalFunctions.p("received texte:"+texte);
                            Thread.currentThread().sleep(200);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                
               
                     
                }
            
        }//end of run method
        
    }
    
    
    
    
    //inner class to receive messages from the writer
    class MessageReceiver extends Thread
    {
        /**
         * Port to bind, fixed when the receiver is created.
         */
        int port =0;
        /**
         * Holds the message of the last IOException thrown while binding.
         */
        String error="";
        MessageReceiver(int port)
        {
            this.port=port;
        }
      
        /**
         * Makes up to 60 binding attempts, each one only while no server exists, and sleeps a
         * second before each one. Once bound, it accepts connections forever until the server
         * socket is closed.
         */
        public void run()
        {
            for(int i=0; i<60; i++)
            {
                if(getServer()==null)
                {
                    try
                    {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                            GlobalFunctions.p("initialising chat for port "+port);
                            setServer( new ServerSocket(port));
                            while(true)
                            {

                                synchronized(this)
                                {
                                   
                                    try 
                                    {
                                        Socket accepted=getServer().accept();
                                        // The peer's address is compared with writtingIP resolved
                                        // again on each accept, and any other host is disconnected
                                        // right away.
                                        if(!accepted.getInetAddress().equals(InetAddress.getByName(getWrittingIP().trim())))
                                        {//only the contact writes to this port
                                            accepted.close();
                                            continue;
                                        }
                                        // Each accepted connection gets its own listener thread,
                                        // so a contact that reconnects gets a new reader.
                                        MyMessageSocketListener client = new MyMessageSocketListener(accepted);
                                        Thread th= new Thread(client);
                                        th.start();
                                        // Tells run() to stop creating more MessageReceiver
                                        // threads.
                                        setStartedReceiver(true);
                                        // wait() releases this receiver's monitor and pauses about
                                        // one second before the next accept.
                                        wait(1000);//pause before accepting the next connection
                                    }catch(SocketException ex)
                                    {
                                        // A "closed" message means close() shut the server socket,
                                        // so the receiver ends; other socket errors go back to
                                        // accept.
                                        if(ex.getMessage().contains("closed")) return;
                            
                                    } catch (IOException ex) 
                                    {
                                        Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                        ex.printStackTrace();
                                    }catch(Exception ex)
                                    {
                                         Logger.getLogger(MessageManager.class.getName()).log(Level.SEVERE, null, ex);
                                        ex.printStackTrace();
                                    }
       
                                }                     
                                
                            }
                             
                    } catch(BindException br)
                    {
                        // The port is already bound, so this receiver gives up without retrying.
                        br.printStackTrace();
                        return;
                    }  catch (IOException ex) {          error=""+ex.getMessage();   
                        Logger.getLogger(ChatMessageManager.class.getName()).log(Level.SEVERE, null, ex);
                    } 

                }
                
            }
        }
    }
            public MessageReceiver getMsgRc() {
            return msgRc;
    }

    public void setMsgRc(MessageReceiver msgRc) {
         this.msgRc = msgRc;
    }

    public JEditorPane getScreen() {
        return screen;
    }

    public void setScreen(JEditorPane screen) {
        this.screen = screen;
    }

    public HTMLDocument getScreendoc() {
        return screendoc;
    }

    public void setScreendoc(HTMLDocument screendoc) {
        this.screendoc = screendoc;
    }

    public CallPanel getCallp() {
        return callp;
    }

    public void setCallp(CallPanel callp) {
        this.callp = callp;
    }

    public MessageHistory getMsHs() {
        return msHs;
    }

    public void setMsHs(MessageHistory msHs) {
        this.msHs = msHs;
    }
    
    /**
     * Probes the contact at the configured server port, not the writing port, with a 4-second
     * connect timeout. On success it runs a Call on this thread, closes the probe socket and
     * returns true; any failure shows the host-unreachable status and returns false.
     */
    public boolean reconnect()
    {
        try {
            // With a security manager installed, a refused connect permission throws a
            // SecurityException, which the catch handles like a failed connect.
            if(System.getSecurityManager()!=null) System.getSecurityManager().checkConnect(this.callp.getContactToCal().getIpAdresse(), Main.getConf().getServerPort());

            // The probe socket is assigned to socketContact, so after this method that field holds
            // a closed socket instead of null.
            this.socketContact = new Socket();
            socketContact.connect(new InetSocketAddress(callp.getContactToCal().getIpAdresse(), Main.getConf().getServerPort()), 4000);

            if(System.getSecurityManager()!=null) System.getSecurityManager().checkConnect(this.callp.getContactToCal().getIpAdresse(), Main.getConf().getServerPort());
           Call call= new Call(this.callp.getContactToCal(), true, false, false,Main.getPrinframe().getCl());
           call.run();
           socketContact.close();
            return true;
     }catch(Exception eio)
         {
            this.callp.showTempStatusMessage(new ImageIcon(getClass().getResource("/framecapture/image/busy.png")), GlobalFunctions.getAppBundle().getString("HOST_UNREACHABLE")+": "+this.callp.getContactToCal().getContactName() ,30);
          return false;
         }
    }
}
