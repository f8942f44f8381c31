/*
 * Receives a file from an input stream on its own thread, writes it to a destination file while
 * driving a progress bar, then announces the arrival in a chat. run hands the stored stream and
 * file to copyStream, which copies in 100000-byte chunks and updates transmissionState and the
 * percentage as it goes. It then builds a MessageHistory link that goes to a one-to-one chat
 * panel, or to a group chat when a ContactGroupGUI was supplied. At the end the transfer window is
 * hidden and disposed and both streams are closed, and a copy that breaks before reaching
 * totalSize has its file deleted.
 */
package tools;

import framecapture.Main;
import framecapture.MessageManager;
import framecapture.gui.Call;
import framecapture.gui.ContactGroupGUI;
import framecapture.gui.NotifyGUI;
import framecapture.gui.TransferFileGUI;
import framecapture.modele.Contact;
import framecapture.modele.MessageHistory;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JProgressBar;

public class FileStreamReception extends Thread{
    //Constants
    public static final short NOT_INITIALISED_TRANSMISSION=-1;
    public static final short STARTED_TRANSMISSION=0;
    public static final short FINISHED_TRANSMISSION=1;
    public static final short CANCELED_TRANSMISSION=2;
    //Attributes
    private short transmissionState=NOT_INITIALISED_TRANSMISSION;
    /**
     * Holds whole-number percentages, because copyStream casts each computed value to int before
     * storing it.
     */
    private float progressPercentage =0;
    private String filename="";
    private File fichierDestination=null;
    private InputStream sourceStream=null;
    /**
     * Expected byte count of the incoming file, used both as the divisor for progress and to
     * decide whether a failure left the copy incomplete.
     */
    private int totalSize=0;
    private int currentCopiedBytes=0;
    private JProgressBar jp=null;
    private TransferFileGUI tg=null;
    private Contact sender = null;
    /**
     * Set only by the group constructor; when it is non-null, copyStream posts the finished file
     * to the group chat instead of a contact's call panel.
     */
    private ContactGroupGUI cntG = null;
    //Constructors
    public FileStreamReception(){
        
    }
    /**
     * tg and fichierDestination are dereferenced here, so both must be non-null. The filename
     * comes from the destination file, and cntG stays null, so completed files are routed to the
     * sender's own chat.
     */
    public FileStreamReception(short transmissionState,float progressPercentage, File fichierDestination, InputStream sourceStream, int totalSize, int currentCopiedBytes, TransferFileGUI tg, Contact sender) {
        this.transmissionState = transmissionState;
        this.progressPercentage = progressPercentage;
        this.fichierDestination = fichierDestination;
        this.sourceStream = sourceStream;
        this.totalSize = totalSize;
        this.currentCopiedBytes = currentCopiedBytes;
        this.jp=tg.getPgrBr();
        this.tg = tg;
        this.sender = sender;
        this.filename = fichierDestination.getName();
    }


    //constructor for groups
    public FileStreamReception(File fichierDestination, String filename, InputStream sourceStream, int totalSize, TransferFileGUI tg, Contact sender,ContactGroupGUI cg) {
        // Group variant: state and counters keep their defaults, and filename is the supplied
        // display name, which may differ from the destination file's name.
        this.fichierDestination = fichierDestination;
        this.sourceStream = sourceStream;
        this.totalSize = totalSize;
        this.jp=tg.getPgrBr();
        this.tg = tg;
        this.sender = sender;
        this.cntG=cg;
        this.filename=filename;
    }
    
    //Methods
    public void copyStream(InputStream input,File dest){
        // Declared outside the try so the finally block can flush and close it. If creating it
        // throws, nothing has been copied, so with a positive totalSize the catch marks the
        // transfer canceled and the empty destination is deleted.
        FileOutputStream output=null;
        try{
            output = new FileOutputStream(dest);
            GlobalFunctions.p("File stream reception output created");
            
            transmissionState=STARTED_TRANSMISSION;
            int n = 0;
            
            if(jp!=null){
                jp.setMinimum(0);
                jp.setMaximum(100);
            }
            // Resets the counter so that progress and the broken-transfer check count only bytes
            // written by this copy.
            setCurrentCopiedBytes(0);
            
            byte[] buffer = new byte[100000];

            GlobalFunctions.p("File stream reception starting writing");

            // read returns the number of bytes actually filled, which can be fewer than 100000, so
            // only the first n bytes are written and counted; -1 marks the end of the stream.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                setCurrentCopiedBytes(getCurrentCopiedBytes() + n);
                // Multiplying by 100.0F makes the division floating point. For example, 100000 of
                // 250000 bytes gives 40.0, which is stored as 40.
                double db= getCurrentCopiedBytes()*100.0F/getTotalSize();
                setProgressPercentage((int)db);
                GlobalFunctions.p(db+"-"+currentCopiedBytes+" total size"+getTotalSize()+"-"+"  File stream reception copying "+n+" percentage: "+ progressPercentage);
                 // A zero percentage is not pushed to the bar, so the first visible update waits
                 // until at least one whole percent has arrived.
                 if (jp != null && progressPercentage != 0) {
                    jp.setValue((int) progressPercentage);
                }
            }
            GlobalFunctions.p("File stream reception finished writing");
            // The path and file name are escaped so that characters such as < or a double quote
            // cannot break the generated link markup.
            MessageHistory msgHis = new MessageHistory("<a href=\"file:///" +escapeHtml(fichierDestination.getAbsolutePath())
                                                                     + "\" style=\"color:blue\">"
                                                                     + escapeHtml(filename)+" received. Click to open"
                                                                     + "</a></p>",null, MessageHistory.RECEIVING_FILE_TYPE);
            
            msgHis.setReceivedFile(dest);
            msgHis.setSender(sender);
            msgHis.setTime(new Date());

            // One-to-one case: a sender exists and no group window was given. If the sender has no
            // call panel yet, a call window is opened first.
            if(sender!= null && cntG==null){
                if(sender.getCallPanel()!= null){
                    sender.getCallPanel().getCmg().updateTextField(" <br/> <font  color='blue'>"+escapeHtml(sender.getContactName())+" </font>"
                        + " : <a href=\"file:///" +escapeHtml(fichierDestination.getAbsolutePath())
                            + "\" style=\"color:blue\">"
                            + escapeHtml(fichierDestination.getName())+" received. Click to open"
                            + "</a></p>",sender);
                    sender.getCallPanel().getCmg().getMsHs().add(msgHis);
                    // Notification and the getPlReceivedFile start happen only when the chat frame
                    // is hidden or minimized.
                    if(!sender.getCallPanel().getFcFrame().isVisible() || sender.getCallPanel().getFcFrame().getState()==Frame.ICONIFIED){
                        NotifyGUI ntGUI = new NotifyGUI(sender.getCallPanel().getFcFrame(), "- New File from " + sender.getContactName(), "File " + fichierDestination.getName()+ " was successfully received!");
                        ntGUI.prompt(-1);
                                 if(MessageManager.getPlReceivedFile() != null)
                                    MessageManager.getPlReceivedFile().start();
                    }
                }
                else{
                    // No panel exists yet, so a Call is constructed and run synchronously on this
                    // thread. Afterwards the sender's call panel is read again to store the
                    // history entry. Any exception here is printed and the state still advances to
                    // finished.
                    try {
                        Call call = new Call(sender, true, false, false, Main.getPrinframe().getCl());
                        call.run();
                        
                        //update msg history
                        sender.getCallPanel().getCmg().getMsHs().add(msgHis);

                        if(!sender.getCallPanel().getFcFrame().isVisible() || sender.getCallPanel().getFcFrame().getState()==Frame.ICONIFIED)
                            {
                                NotifyGUI ntGUI = new NotifyGUI(sender.getCallPanel().getFcFrame(), "- New File from " + sender.getContactName(), "File " + fichierDestination.getName()+ " was successfully received!");
                                ntGUI.prompt(-1);
                                 if(MessageManager.getPlReceivedFile() != null)
                                    MessageManager.getPlReceivedFile().start();

                            }
                        

                        GlobalFunctions.p("File stream reception finished writing alt");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            //display new message in the contact group gui chat area if from a group
            else if(cntG!=null){
                // Group case: the message is shown through the group chat controller and kept in
                // its history, with the group name added to the notification title.
                cntG.getCgc().receiveMessage(msgHis, sender,null);
                cntG.getCgc().getMsgHis().add(msgHis);

                if(!cntG.getThisFrame().isVisible() || cntG.getThisFrame().getState()==Frame.ICONIFIED){
                    NotifyGUI ntGUI = new NotifyGUI(cntG.getThisFrame(), "- New File from " +sender.getContactName()
                                                    +" @ " + cntG.getCgc().getCntGrp().getGroupName(), "File " + fichierDestination.getName()+ " was successfully received!");
                    ntGUI.prompt(-1);
                     if(MessageManager.getPlReceivedFile() != null)
                                    MessageManager.getPlReceivedFile().start();

                }
            }
            
            // Reached only when the copy and every chat update completed without an exception.
            transmissionState=FINISHED_TRANSMISSION;
            
            
            
        }
        catch(Exception ex){
            ex.printStackTrace();
            // A failure counts as a broken transfer only when fewer bytes were copied than
            // expected. For example, 150000 of 250000 bytes gives canceled, while a failure after
            // all 250000 bytes (during the chat updates) leaves the state as started and keeps the
            // file.
            if(getCurrentCopiedBytes()<getTotalSize())//the transfer broke
                transmissionState=CANCELED_TRANSMISSION;
        }
        finally{
             // The window is disposed first. The output is flushed and closed before any delete,
             // so the partial file is no longer held open when it is removed.
             tg.setVisible(false);
            tg.dispose();
            try{
                if(output!=null){                    
                    output.flush();
                    output.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
            if(transmissionState==CANCELED_TRANSMISSION){//a partial file is not kept
                dest.delete();
            }
            try{
                if(input!=null){                    
                    input.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }


    /**
     * Replaces the five HTML-significant characters with entities and copies everything else
     * unchanged; for example, a<b becomes a&lt;b. Null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Needs a destination file set beforehand, since its path is read for the log before copying
     * starts.
     */
    @Override
    public void run() {
         GlobalFunctions.p(" Strating Reception to " + this.getFichierDestination().getAbsolutePath());
         copyStream(this.getSourceStream(), this.getFichierDestination());
    }
    
    
    //Setters and getters
    public float getProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(float progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public File getFichierDestination() {
        return fichierDestination;
    }

    public void setFichierDestination(File fichierDestination) {
        this.fichierDestination = fichierDestination;
    }

    public InputStream getSourceStream() {
        return sourceStream;
    }

    public void setSourceStream(InputStream sourceStream) {
        this.sourceStream = sourceStream;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurrentCopiedBytes() {
        return currentCopiedBytes;
    }

    public void setCurrentCopiedBytes(int currentCopiedBytes) {
        this.currentCopiedBytes = currentCopiedBytes;
    }


    /**
     * @return the tg
     */
    public TransferFileGUI getTg() {
        return tg;
    }

    

    
}
