/*
 * Sends a local file into an output stream on its own thread while a progress bar and the transfer
 * window track it. run checks that a source file and destination stream exist.
 * sendFileThroughStream then reads the file once to count its 100000-byte chunks into totalSize,
 * reopens it, and passes it to copyStream. copyStream writes chunk by chunk, advancing
 * currentCopiedBytes by one per chunk so that progress is measured in chunks, and on success posts
 * a link in the receiver's chat. Either way the window is disposed and both streams are closed at
 * the end.
 */
package tools;

import framecapture.ChatMessageManager;
import framecapture.gui.NotifyGUI;
import framecapture.gui.TransferFileGUI;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

public class FileStreamTransfer extends Thread{
    //Transmission State Constants
    public static final short NOT_INITIALISED_TRANSMISSION=-1;
    public static final short STARTED_TRANSMISSION=0;
    public static final short FINISHED_TRANSMISSION=1;
    public static final short CANCELED_TRANSMISSION=2;
    //Properties
    private short transmissionState=NOT_INITIALISED_TRANSMISSION;
    private float progressPercentage =0;
    private File fichierSource=null;
    private OutputStream destinationStream=null;
    private int totalSize=0;
    private int currentCopiedBytes=0;
    private JProgressBar jp=null;
    private TransferFileGUI tg=null;
    /**
     * With a call panel and no group, receiver is where the sent-file link and notification
     * appear.
     */
    private Contact receiver;
    /**
     * Any non-null value suppresses the one-to-one chat message after sending.
     */
    private ContactGroup cg = null;// for group case 
    
    //COnstructors
    public FileStreamTransfer(){
        
    }
    /**
     * tg is dereferenced here, so it must be non-null. receiver and cg stay null, so no chat
     * message is posted after the copy.
     */
    public FileStreamTransfer(short transmissionState,float progressPercentage, File fichierSource, OutputStream destinationStream, int totalSize, int currentCopiedBytes,TransferFileGUI tg) {
        this.transmissionState = transmissionState;
        this.progressPercentage = progressPercentage;
        this.fichierSource = fichierSource;
        this.destinationStream = destinationStream;
        this.totalSize = totalSize;
        this.currentCopiedBytes = currentCopiedBytes;
        this.jp=tg.getPgrBr();
        this.tg = tg;
    }

    /**
     * Leaves totalSize at zero; sendFileThroughStream fills it by counting chunks before copying.
     */
    public FileStreamTransfer(File fichierSource, OutputStream destinationStream,TransferFileGUI tg,Contact receiver, ContactGroup cg) {
        this.fichierSource = fichierSource;
        this.destinationStream = destinationStream;
        this.jp=tg.getPgrBr();
        this.tg = tg;
        this.receiver = receiver;
        this.cg=cg;
        
        GlobalFunctions.p("Intialising transfer for " + fichierSource.getAbsolutePath());
    }
    
    //Methods
    public void copyStream(InputStream input,OutputStream output){
        BufferedWriter out=null;
        try{
            setTransmissionState(STARTED_TRANSMISSION);
           
            
            int n = 0;
            
            if(jp!=null){
                jp.setMinimum(0);
                jp.setMaximum(100);
            }
            setCurrentCopiedBytes(0);
            
            byte[] buffer = new byte[100000];
            GlobalFunctions.p("starting stream transfer in filestream transfer");
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                // Counts one per chunk read, not bytes, so that it matches the chunk count stored
                // in totalSize.
                setCurrentCopiedBytes(getCurrentCopiedBytes() + 1);
                // Integer division in chunks. For a 250000-byte file, counted as 3 chunks, the
                // progress runs 33, 66, then 100. An empty file returns -1 on the first read, so
                // this division is never reached.
                setProgressPercentage(getCurrentCopiedBytes()*100 / getTotalSize());

                GlobalFunctions.p("transfering in filestream transfer "+getCurrentCopiedBytes()*100 / getTotalSize()+"-"+getCurrentCopiedBytes()+"-"+getTotalSize() +" - "+getProgressPercentage());
                if(jp!=null){
                    jp.setValue((int) progressPercentage);
                }
            }


            GlobalFunctions.p("finished stream transfer in filestream transfer");
            setTransmissionState(FINISHED_TRANSMISSION);


            // The chat link and notification are produced only for a one-to-one send to a receiver
            // whose call panel already exists.
            if(receiver != null && receiver.getCallPanel() != null && cg==null){
                    receiver.getCallPanel().
                            addTextToScreen(" <br/> <b>File sent to "+escapeHtml(receiver.getContactName())+ "</b>"
                                                             + ": <p style=\"" + ChatMessageManager.CHAT_MESSAGE_SEND_STYLE
                                                             + "\"> <a href=\"file:///" +escapeHtml(fichierSource.getAbsolutePath())
                                                             + "\" style=\"color:blue\">"
                                                             + escapeHtml(fichierSource.getName())+". Click to open"
                                                             + "</a></p>");

                    
                              
                              // The popup appears only when the chat frame is hidden or minimized.
                              if(!receiver.getCallPanel().getFcFrame().isVisible() || receiver.getCallPanel().getFcFrame().getState()==Frame.ICONIFIED)
                              {  
                                   
                                   NotifyGUI ntGUI = new NotifyGUI(receiver.getCallPanel().getFcFrame(), "- File Sent to " + receiver.getContactName(), " File " + fichierSource.getName()
                                                                    + " was successfully received!");
                                   ntGUI.prompt(-1);
                              }
                   
             }
        }
        catch(Exception ex){
            ex.printStackTrace();
            // Both values are chunk counts here. A failure after all chunks were written, for
            // example while updating the chat, leaves the state as finished.
            if(getCurrentCopiedBytes()<getTotalSize())//the transfer broke
                setTransmissionState(CANCELED_TRANSMISSION);
        }
        finally{
            
            // Runs on success and failure alike. It closes the destination stream passed in, so
            // the same stream cannot be reused after one send.
            tg.setVisible(false);
            tg.dispose();
            
            try{
                if(out!=null){
                    out.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
            try{
                if(output!=null){                    
                    output.flush();
                    output.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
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
     * Reads the file twice: first to count chunks, and then, after closing and reopening it, to
     * copy. If the file cannot be opened, the transfer is marked canceled, the window is disposed,
     * and the output stream is closed.
     */
    public void sendFileThroughStream(File sourceFile,OutputStream output){
        try{
            FileInputStream input=new FileInputStream(sourceFile);
            int n = 0;
            byte[] buffer = new byte[100000];
            
            // first pass: count the chunks to know the total size
            try{
                // Adds one per read call. For example, a 250000-byte file read from disk usually
                // yields reads of 100000, 100000 and 50000, which gives a total of 3.
                while ((n = input.read(buffer)) != -1) {
                    setTotalSize(getTotalSize() + 1);
                }
            
            }
            catch(IOException ex){
                Logger.getLogger(FileStreamTransfer.class.getName()).log(Level.SEVERE, null, ex);
                ex.printStackTrace();
            }
            finally{
                try{
                    input.close();
                }
                catch(IOException ex){
                    ex.printStackTrace();
                }
            }
            GlobalFunctions.p("total size in file transfer is:"+getTotalSize());
             // Reopened because the counting pass consumed and closed the first stream; copyStream
             // closes this one when it finishes.
             input=new FileInputStream(sourceFile);
            copyStream(input, output);
            
        }catch(FileNotFoundException ex){
            ex.printStackTrace();
            setTransmissionState(CANCELED_TRANSMISSION);
            tg.setVisible(false);
            tg.dispose();
            try{
                output.close();
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }
        
        
    }

    /**
     * Same escaping as on the receiving side: &, <, >, double and single quotes become entities,
     * and null returns null.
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

    @Override
    public void run() {
        // Does nothing unless both a source file and a destination stream were set, so a thread
        // built with the empty constructor and never configured exits at once.
        if (getFichierSource() != null && getDestinationStream() != null) {
            GlobalFunctions.p("starting transfer thread for" + getFichierSource().getAbsolutePath());
            sendFileThroughStream(this.getFichierSource(), this.getDestinationStream());
        }
    }
    //Getters and setters

    public short getTransmissionState() {
        return transmissionState;
    }

    public void setTransmissionState(short transmissionState) {
        this.transmissionState = transmissionState;
    }

    public float getProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(float progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public File getFichierSource() {
        return fichierSource;
    }

    public void setFichierSource(File fichierSource) {
        this.fichierSource = fichierSource;
    }

    public OutputStream getDestinationStream() {
        return destinationStream;
    }

    public void setDestinationStream(OutputStream destinationStream) {
        this.destinationStream = destinationStream;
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
