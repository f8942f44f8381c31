/*
 * Opens a TCP connection to a peer, sends one serialized ConnectionData holding this side's
 * contact and port values, then waits for one serialized reply and reads it, all from inside the
 * constructor. The string array passed in is mapped by position onto ConnectionData fields. The
 * reply is reduced to a string kept in result, and the raw object is kept in resultObject.
 * waitDelay sets the connect timeout, the socket read timeout and the number of one-second polls
 * before reading. Callers read getResult or getResultObject once construction returns.
 */
package framecapture;

import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.GlobalFunctions;

/**
 * Client socket sending connection data and reading the reply
 * 
 */
public class ClientMessageSocket {
    private BufferedWriter out = null;
    private BufferedReader in = null;
    //initial result
    private String result = "-1";
    private Socket client = null;
    /**
     * Used three ways: the connect timeout is waitDelay*200 ms, the read timeout is waitDelay*2000
     * ms, and at most waitDelay one-second polls run before reading; with the default 60 that
     * gives 12000 ms, 120000 ms and 60 polls.
     */
    private int waitDelay = 60;
    
    private ObjectOutputStream outo;
    private ObjectInputStream ino;
    //initial result Object
    private Object resultObject;
    /**
     * Test constructor to directly test if it works or not
     */
    public ClientMessageSocket(String ip, int port, String[] message) {
        // Runs the whole exchange with the default waitDelay of 60, so the result is ready when
        // the constructor returns.
        doClientConnection(ip, port, message);
    }  
    
    public ClientMessageSocket(String ip, int port, String[] message,
	    int waitDelay) {
	super();
	// Set before doClientConnection, because the timeouts and the polling count are read from it
	// there.
	this.waitDelay = waitDelay;
	doClientConnection(ip, port, message);
            // Reloads and logs the local contact after the exchange; this runs even when the
            // connection failed.
            Main.getConf().loadContactFromCurrentValues();
            GlobalFunctions.p("my contact : " + MyConfigurations.me);
    }
    
     /**
      * Connects, sends, waits and reads in one blocking call. Failures are logged and swallowed,
      * so callers only see them as result staying "-1" or the reply fields staying unset.
      */
     private void doClientConnection(String ip, int port, String[] message) {
        int i = 0;
        try {
            GlobalFunctions.p("ip= " + ip + " port :-:-" + port + "\n");
                try {
                    GlobalFunctions.p("ip= " + ip + " port :" + port + "\n");
                    
                    // A denied connection throws SecurityException, which the catch below logs as
                    // a warning before returning early.
                    if(System.getSecurityManager() != null) System.getSecurityManager().checkConnect(ip, port);
                    client=new Socket();
                    client.connect(new InetSocketAddress(ip, port), waitDelay*200);
                    //a read waits twice the wait delay at most: longer than a call rings at the callee
                    client.setSoTimeout(waitDelay*2000);

		    // Stores the local address chosen for this connection as this side's own IP on the
		    // shared contact.
		    MyConfigurations.me.setIpAdresse(
		    client.getLocalAddress().getHostAddress());
                } catch (Exception e) {
                    Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.WARNING, ip + ":" + port, e);
                    // Returning here skips the send, so result keeps "-1".
                    return;
                }
            outo=new ObjectOutputStream(new BufferedOutputStream(
		    client.getOutputStream()));
            ConnectionData ds= new ConnectionData();
            Main.getConf().loadContactFromCurrentValues();
            ds.setContact(MyConfigurations.me);
            
            // Position decides the field: 1 to 3 are the foreign audio, video and message ports, 4
            // is audio, 5 is message, 6 is video, 7 is the client port and 8 is wants-to-call.
            // Index 0 and anything past 8 fall to default and are ignored. For example, a second
            // element "5000" sets the foreign audio port to "5000".
            for (String cont : message)
            {
                switch (i) {
                    case 7:
                        ds.setClientPort(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                    case 4:
                        ds.setAudioPort(cont);
                        GlobalFunctions.p("writing " + cont + " contact "
				+ MyConfigurations.me);
                        break;
                    case 6:
                        ds.setVideoPort(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                    case 5:
                        ds.setMessagePort(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                    case 1:
                        ds.setForeignAudioport(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                        
                    case 2:
                        ds.setForeignVideoport(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                        
                    case 3:
                        ds.setForeignMessageport(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                        
                    case 8:
                        ds.setWantsToCall(cont);
                        GlobalFunctions.p("writing " + cont);
                        break;
                        
                    default:
                        break;
                }
                
                i++;
            }
 
            outo.writeObject(ds);

            // Flushing pushes the buffered stream header and object to the peer before the reply
            // is awaited.
            outo.flush();
            int counts = 0;
            BufferedInputStream bin = new BufferedInputStream(
		    client.getInputStream());
            in = new BufferedReader(new InputStreamReader(bin));
            // Both readers wrap the same buffered stream. The ObjectInputStream constructor reads
            // the stream header, so it blocks until the peer starts answering or the read timeout
            // expires.
            ino = new ObjectInputStream(bin);
            ino.setObjectInputFilter(GlobalFunctions.MESSAGE_FILTER);
            this.resultObject = null;
            // Polls once per second until the reader reports data or waitDelay polls have passed.
            // readObject runs afterwards either way and then depends on the socket read timeout.
            while (!getIn().ready() && counts<getWaitDelay()) {
		GlobalFunctions.p("- waiting counts " + counts + " ready :"
			+ getIn().ready());
		try {
		    Thread.currentThread().sleep(1000);
		} catch (InterruptedException ex) {
		    Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
		} catch (Exception ex) {
		    Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
		}
		counts++;
	    }

            this.resultObject = ino.readObject();

            // Cleared before inspection, so a reply of any other type yields an empty result
            // instead of "-1".
            setResult("");
            if (getResultObject() instanceof String) {
                setResult((String) getResultObject());
            } else if (getResultObject() instanceof Contact) {
                Contact cnt = (Contact) getResultObject();
                // A Contact reply is reduced to its getState value turned into text.
                setResult(cnt.getState() + "");
            }

            GlobalFunctions.p("result " + getResult());
        } catch (UnknownHostException ex) {
            Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
	    ex.printStackTrace();
            Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ClientMessageSocket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
     
     public static void main(String[] args) {
        new ClientMessageSocket("169.254.50.84", 1024, new String[] { "bonjour", "0124", "0124", "0124", "0124", "0124", "0124", "call" });
    }

    public BufferedWriter getOut() {
        return out;
    }

    public void setOut(BufferedWriter out) {
        this.out = out;
    }

    public BufferedReader getIn() {
        return in;
    }

    public void setIn(BufferedReader in) {
        this.in = in;
    }

    /**
     * Holds "-1" after a failed connect or any exception before the reply was read, and "" for an
     * unrecognised reply type. Otherwise it holds the string reply or the contact's state.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Socket getClient() {
        return client;
    }

    public void setClient(Socket client) {
        this.client = client;
    }

    public int getWaitDelay() {
        return waitDelay;
    }

    public void setWaitDelay(int waitDelay) {
        this.waitDelay = waitDelay;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
