/*
 * Serves two roles. An instance can be a single chat entry holding text, time, direction type,
 * sender and received file. An instance built with a sender can be the store for a whole
 * conversation, whose msgHT list is serialized to a .fmc file in the framecap folder under the
 * user's home. init loads the list through fetchList, and each add appends an entry and hands the
 * whole list to save. The file name is fixed the first time fetchList or save runs: a group uses
 * its id plus its creation time in milliseconds, and any other sender uses its IP plus the machine
 * name.
 */
package framecapture.modele;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.GlobalFunctions;

public class MessageHistory implements Serializable
{
    public static final int SENDING_MESSAGE_TYPE = 0;
    public static final int RECEIVING_MESSAGE_TYPE = 1;
    public static final int EMITTING_CALL_TYPE = 2;
    public static final int RECEIVING_CALL_TYPE = 3;
    public static final int RECEIVING_FILE_TYPE = 4;
    public static final int SENDING_FILE_TYPE = 0;
    //the version that the saved histories and the other hosts' messages were written with
    private static final long serialVersionUID = -4505882215821983751L;
    private Contact sender;
    private String message;
    private String sendertIP;
    public String getStorageFile()
    {
        return storageFile;
    }

    public void setStorageFile(String aStorageFile)
    {
        this.storageFile = aStorageFile;
    }
    /**
     * Starts as the folder path ending in a separator. save or fetchList append the file name
     * once, and the endsWith(".fmc") test stops them from appending it a second time.
     */
    private String storageFile = System.getProperties().getProperty("user.home")+File.separator+"framecap"+File.separator;
    /**
     * Stays null until init, setMsgHT or the three-argument add sets it; while it is null, the
     * one-argument add stores nothing.
     */
    private ArrayList<MessageHistory> msgHT;

    /**
     * Builds a single list entry; sender, IP and machine name stay null.
     */
    public MessageHistory(String message, Date time, int type)
    {
        this.message = message;
        this.time = time;
        this.type = type;
    }
    private String nomMachine;
    private Date time;
    private Boolean delivered;
    private File receivedFile = null;
    //0 - Sending, 1 - Receiving, 2 - Emitting call, 3 - Receiving call, 4 - Receiving file
    private int type;

    public MessageHistory(Contact sender, String sendertIP, String nomMachine)
    {
        this.sender = sender;
        this.sendertIP = sendertIP;
        this.nomMachine = nomMachine;
    }

    public MessageHistory(Contact sender, String message, String sendertIP, String nomMachine)
    {
        this.sender = sender;
        this.message = message;
        this.sendertIP = sendertIP;
        this.nomMachine = nomMachine;
    }

    public Contact getSender()
    {
        return sender;
    }

    public void setSender(Contact sender)
    {
        this.sender = sender;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getSendertIP()
    {
        return sendertIP;
    }

    public void setSendertIP(String sendertIP)
    {
        this.sendertIP = sendertIP;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Must run before add(MessageHistory) or clearHistory, because both use msgHT.
     */
    public void init()
    {
        msgHT = fetchList();
        GlobalFunctions.p("loaded:" + msgHT.toString());
    }

    public synchronized void save()
    {
        save(msgHT);
    }

    /**
     * For a group with id "g1" created at 1000 ms, the file becomes framecap/g11000.fmc. For other
     * senders, a null IP or machine name turns into the text "null" when joined, and replaceAll
     * removes it from the name.
     */
    public synchronized void save(ArrayList<MessageHistory> msgHis)
    {
        File folder = new File(getStorageFile());
        folder.mkdir();
        if(!storageFile.endsWith(".fmc"))
        {
            if (sender instanceof ContactGroup)
            {
                GlobalFunctions.p("unique id is:" + ((ContactGroup) sender).getId());
                setStorageFile(getStorageFile()+(((ContactGroup) sender).getId() + ((ContactGroup) sender).getCreatedDate().getTime()).replaceAll("null", "")+".fmc");
            } else
            {
                setStorageFile(getStorageFile() + (sendertIP + getNomMachine()).replaceAll("null", "")+".fmc");
            }
        }
        File fl = new File(getStorageFile());
        if(!fl.exists())
        {
            try
            {
                fl.createNewFile();
            } catch (IOException ex)
            {
                ex.printStackTrace();
                Logger.getLogger(MessageHistory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The whole list is passed on every call, so each add writes the full history again.
        GlobalFunctions.saveObject(fl, msgHis);
    }

    /**
     * Always returns true; the entry is kept only when msgHT already exists.
     */
    public synchronized boolean add(MessageHistory msg)
    {
        if (msgHT != null)
        {
            msgHT.add(msg);
            save();
            GlobalFunctions.p("data added1" + msg);
        }

        return true;
    }

    /**
     * Creates the list when it is missing, so this form works before init, but it then starts from
     * an empty list rather than from what the file holds.
     */
    public synchronized boolean add(String msg, int type, Date time)
    {
        if (msgHT != null)
        {
            msgHT.add(new MessageHistory(msg, time, type));
            GlobalFunctions.p("data added" + msg);
            save();

        } else
        {
            msgHT = new ArrayList<MessageHistory>();
            msgHT.add(new MessageHistory(msg, time, type));
            save();
        }

        return true;
    }

    /**
     * Empties the list and saves it, leaving the file with no entries.
     */
    public synchronized boolean clearHistory()
    {
        msgHT.clear();
        save(msgHT);
        return true;
    }

    /**
     * Uses the same naming rule as save, so both methods point at the same file. Any Throwable
     * from loading, including a result that is not an ArrayList, is printed and an empty list is
     * returned.
     */
    public ArrayList<MessageHistory> fetchList()
    {
        File folder = new File(getStorageFile());
        folder.mkdir();
        if(!storageFile.endsWith(".fmc"))
        {
            if (sender instanceof ContactGroup)
            {
                GlobalFunctions.p("unique id is:" + ((ContactGroup) sender).getId());
                setStorageFile(getStorageFile() + (((ContactGroup) sender).getId() + ((ContactGroup) sender).getCreatedDate().getTime()).replaceAll("null", "")+".fmc");
            } else
            {
                setStorageFile(getStorageFile() + (sendertIP + getNomMachine()).replaceAll("null", "")+".fmc");
            }
        }
        File fl = new File(getStorageFile());
        if(!fl.exists())
        {
            try
            {
                fl.createNewFile();
            } catch (IOException ex)
            {
                ex.printStackTrace();
                Logger.getLogger(MessageHistory.class.getName()).log(Level.SEVERE, null, ex);
            }
            // A file that has just been created holds nothing to read, so the empty list is
            // returned without loading it.
            return new ArrayList<MessageHistory>();
        }
        try{
            @SuppressWarnings("unchecked")
            ArrayList<MessageHistory> msgHs = (ArrayList<MessageHistory>) GlobalFunctions.loadObject(fl);
            if(msgHs!=null)
                return msgHs;
            if(fl.length()>0)//a file that cannot be read is kept beside the new one
                fl.renameTo(new File(getStorageFile()+".old"));
        }
            catch(Throwable e)
        {
            e.printStackTrace();
        }
        return new ArrayList<MessageHistory>();
    }

    public ArrayList<MessageHistory> getMsgHT()
    {
        return msgHT;
    }

    public void setMsgHT(ArrayList<MessageHistory> msgHT)
    {
        this.msgHT = msgHT;
    }

    public String getNomMachine()
    {
        return nomMachine;
    }

    public void setNomMachine(String nomMachine)
    {
        this.nomMachine = nomMachine;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public boolean isDelivered()
    {
        return delivered;
    }

    public void setDelivered(boolean delivered)
    {
        this.delivered = delivered;
    }

    public File getReceivedFile()
    {
        return receivedFile;
    }

    public void setReceivedFile(File receivedFile)
    {
        this.receivedFile = receivedFile;
    }
}
