/*
 * Provides the application's standard window, with a fixed title, an icon, a white background and
 * dispose-on-close behaviour. When the user closes it, closeAction wakes any threads waiting on
 * the frame, ends the call of the CallPanel passed in, and searches the frame's components for a
 * call panel, video screen or main frame to shut down. treatComponent checks each component itself
 * and then the child found at one fixed point inside it. main opens a bare frame on the
 * event-dispatch thread.
 */
package framecapture.InterfaceModif;

import framecapture.gui.CallPanel;
import framecapture.gui.Prinframe;
import framecapture.gui.VideoScreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import tools.GlobalFunctions;

/**
 * Generic Frame for this application
 * @see JFrame
 * 
 */
public class FCFrame extends JFrame
{
    
    CallPanel pan;
    /**
     * Used both as the window title and by the two constructors.
     */
    public static String APPNAME_AND_VERSION = "FrameCapture 0.0.3.8 Alpha";
    
    /**
     * Constructor
     */
    public FCFrame()
    {
        super(APPNAME_AND_VERSION);
        this.setIconImage(GlobalFunctions.getAppIconImage().getImage());
        initComponents();
    }

    /**
     * Constructor
     * 
     * @param pan 
     * @see CallPanel
     */
    public FCFrame(CallPanel pan)
    {
        super(APPNAME_AND_VERSION);
        // Kept so that closeAction can end this panel's call when the window closes; the
        // no-argument constructor leaves it null.
        this.pan = pan;
        this.setIconImage(GlobalFunctions.getAppIconImage().getImage());
        initComponents();
    }
    
    /**
     * Initialize all components
     */
    private void initComponents()
    {
            // With dispose-on-close, the windowClosing handler runs first and windowClosed follows
            // once the frame is disposed.
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(new Color(255, 255, 255));
        
        this.addWindowListener(new WindowAdapter() {
        
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
            
        });
        
	pack();
    }
    
	private void formWindowClosing(WindowEvent evt)
    {
        closeAction();
    }
    
	/**
     * Called once the window has been closed
     * 
     * @see WindowEvent
     */
    private void formWindowClosed(WindowEvent evt)
    {
        
    }
    
    /**
     * synchronized holds the frame's monitor, which notifyAll requires; without it notifyAll would
     * throw IllegalMonitorStateException.
     */
    public synchronized void closeAction() {
        try {
            notifyAll();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (pan != null) {
            try {
                pan.closeCall();
            }
            catch (Exception e ) {
                e.printStackTrace();
            }
        }
        // found is set if any content-pane child was handled. treatComponent sits first in the
        // expression so that it runs for every child, even after one has returned true.
        boolean found = false;
        for (Component c : this.getContentPane().getComponents()) {
            if (c != null) {
                found = treatComponent(c) || found;
            }
        }
        // If nothing in the content pane was handled, the frame's direct children are tried,
        // though their results are ignored.
        if (!found) {
            for (Component c : this.getComponents()) {
                if (c != null) {
                    treatComponent(c);
                }
            }
        }
    }
    
    /**
     * Returns true when c, or the child of c at point (10,20), is a call panel, video screen or
     * main frame and has been shut down. Otherwise it returns false.
     */
    public boolean treatComponent(Component c) {
        boolean found = false;
        try {
            if (c instanceof CallPanel) {
                GlobalFunctions.p("femeture da la fenetre");
                final CallPanel cp = (CallPanel) c;
                cp.dropCall();
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failure while dropping the call still counts as handled, so closeAction does not
            // fall back to the frame's direct children.
            return true;
        }
        if (c instanceof VideoScreen) {
            GlobalFunctions.p("fermeture da la fenetre co containing video screen");
            final VideoScreen vsc = (VideoScreen) c;
            vsc.stopDevices();
            vsc.stopRecord();
            return true;
        }
        else if (c instanceof Prinframe) {
            Prinframe pr = (Prinframe) c;
            pr.closeWindow();
            return true;
        }
        // getComponentAt gives the deepest child at that point, c itself if no child covers it, or
        // null if the point lies outside c, and null matches none of the checks below.
        final Component co = c.getComponentAt(10, 20);
        if (co instanceof CallPanel) {
            GlobalFunctions.p("femeture da la fenetre co");
            ((CallPanel) co).dropCall();
            // Only this branch also hides the frame.
            this.setVisible(false);
            return true;
        }
        else if (co instanceof VideoScreen) {
            VideoScreen vsc = (VideoScreen) co;
            GlobalFunctions.p("femeture da la fenetre co containing video screen");
            try {
                vsc.stopDevices();
                vsc.stopRecord();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        else if (co instanceof Prinframe) {
            Prinframe pr = (Prinframe) co;
            pr.closeWindow();
            return true;
        }
        return found;
    }
    
    /**
     * the main
     * 
     * @param args 
     */
    public static void main(String args[])
    {
        // The frame is built and shown on the event-dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable()
        {
           public void run() {
                new FCFrame().setVisible(true);
            }
        });
    }
    
}
