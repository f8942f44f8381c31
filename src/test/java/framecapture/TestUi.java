package framecapture;

import framecapture.gui.ContactGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Test helper: reaches the program's private form fields, acts on its windows as a user does and waits for what its
 * threads do
 */
public class TestUi {

    /** what edt runs: an action that returns nothing */
    public interface Action {
        void run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so superclasses are searched too. The
        // most derived match wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong type fails at the caller's assignment.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Uses invokeAndWait, so it must not be called from the event thread. Checked exceptions
     * thrown there are rethrown here.
     */
    public static <T> T onEdt(final Callable<T> c) throws Exception {
        final Object[] ret = new Object[1];
        final Exception[] err = new Exception[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ret[0] = c.call();
                } catch (Exception e) {
                    err[0] = e;
                }
            }
        });
        if (err[0] != null) {
            throw err[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) ret[0];
        return t;
    }

    public static void edt(final Action a) throws Exception {
        onEdt(() -> {
            a.run();
            return null;
        });
    }

    /**
     * The condition is checked at least once, even with millis 0. Polls every 100 ms, so it can
     * overrun by one sleep.
     */
    public static void waitFor(String what, long millis, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** presses the button or menu item held in a private field of a form */
    public static void click(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        edt(b::doClick);
    }

    /** the same without waiting, for a button that shows a modal dialog */
    public static void clickLater(Object form, String button) throws Exception {
        final AbstractButton b = field(form, button);
        // Returns at once, so the modal loop the click starts blocks the event thread, not the
        // caller.
        EventQueue.invokeLater(b::doClick);
    }

    /** sets the text of a private text field of a form */
    public static void type(Object form, String field, final String text) throws Exception {
        final JTextComponent f = field(form, field);
        edt(() -> f.setText(text));
    }

    /** every component of that type inside c, depth first in the order they were added */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // Recurses into every container child, so nested components are found. c itself is not
            // included.
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** the first button inside c with that text, or null */
    public static JButton button(Container c, String text) {
        for (JButton b : find(c, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** the texts of the labels inside c, one a line */
    public static String labels(Container c) {
        StringBuilder texts = new StringBuilder();
        for (JLabel l : find(c, JLabel.class)) {
            texts.append(l.getText()).append('\n');
        }
        return texts.toString();
    }

    /** the row (ContactGUI) of a contact list panel that meets cond, or null */
    public static ContactGUI row(Container list, Predicate<ContactGUI> cond) {
        for (Component c : list.getComponents()) {
            if (c instanceof ContactGUI && cond.test((ContactGUI) c)) {
                return (ContactGUI) c;
            }
        }
        return null;
    }

    /**
     * a window of that type that meets cond, showing and built (Window.isShowing() is its visible flag alone,
     * true while the window is still being built and its fields are null), or null
     */
    public static <T extends Window> T window(Class<T> type, Predicate<? super T> cond) {
        for (Window w : Window.getWindows()) {
            // isDisplayable skips disposed windows, which keep their visible flag.
            if (type.isInstance(w) && w.isShowing() && w.isDisplayable() && cond.test(type.cast(w))) {
                return type.cast(w);
            }
        }
        return null;
    }

    /**
     * waits for such a window; a modal dialog is given half a second more, as a user sees it before acting: one shown
     * from another thread than the event thread misses a close that comes before its modal loop has started, and the
     * thread that showed it then waits for ever
     */
    public static <T extends Window> T awaitWindow(String what, long millis, Class<T> type, Predicate<? super T> cond)
            throws Exception {
        T w = await(what, millis, () -> window(type, cond));
        if (w instanceof Dialog && ((Dialog) w).isModal()) {
            Thread.sleep(500);
        }
        return w;
    }

    /** waits until value gives something other than null, and returns it */
    public static <T> T await(String what, long millis, Supplier<T> value) throws Exception {
        final List<T> found = new ArrayList<T>();
        waitFor(what, millis, () -> {
            T v = value.get();
            // add always returns true. The value kept is the one that passed the check, not one
            // from a second get.
            return v != null && found.add(v);
        });
        return found.get(0);
    }

    /** the text of a text component's document, or "" when it cannot be read */
    public static String text(final JTextComponent c) {
        try {
            // Read on the event thread. A BadLocationException or interruption gives "".
            return onEdt(() -> c.getDocument().getText(0, c.getDocument().getLength()));
        } catch (Exception e) {
            return "";
        }
    }

    private static JOptionPane message(JDialog d) {
        Container c = d.getContentPane();
        // Takes the option pane as the first component of the content pane. Any other dialog gives
        // null.
        return c.getComponentCount() > 0 && c.getComponent(0) instanceof JOptionPane ? (JOptionPane) c.getComponent(0) : null;
    }

    /** waits for the message dialog (JOptionPane) that shows, closes it and returns its message */
    public static String closeMessage() throws Exception {
        final JDialog d = awaitWindow("a message", 10000, JDialog.class, w -> message(w) != null);
        // valueOf also turns a non-String message into text.
        String msg = String.valueOf(message(d).getMessage());
        edt(d::dispose);
        return msg;
    }

    /** waits for the file dialog that shows, chooses f in it and approves */
    public static void choose(long millis, final File f) throws Exception {
        Window w = awaitWindow("the file chooser", millis, Window.class, k -> !find(k, JFileChooser.class).isEmpty());
        final JFileChooser fc = find(w, JFileChooser.class).get(0);
        edt(() -> {
            // Selecting through setSelectedFiles works whether or not the chooser allows many
            // files.
            fc.setSelectedFiles(new File[] { f });
            fc.approveSelection();
        });
    }

    /** a mouse event of the left button at x, y, as the mouse gives it */
    public static void mouse(final Component c, final int id, final int x, final int y) throws Exception {
        // The button mask is set only while the button is held (pressed or dragged). A release
        // carries none, as from a real mouse.
        final int down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** the threads running code of that class (a name ending, such as "Outer$Inner") */
    public static List<Thread> threadsIn(String cls) {
        List<Thread> found = new ArrayList<Thread>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                // A suffix match lets "Outer$Inner" match without the package. break counts each
                // thread once.
                if (f.getClassName().endsWith(cls)) {
                    found.add(e.getKey());
                    break;
                }
            }
        }
        return found;
    }

    /** a press and release of the left button on c */
    public static void press(Component c) throws Exception {
        // Presses at 5, 5 so the point lies inside even small components.
        mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5);
        mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5);
    }
}
