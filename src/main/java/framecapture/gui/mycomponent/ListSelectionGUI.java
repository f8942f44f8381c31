/*
 * Shows two lists side by side, the available items on the left and the chosen ones on the right,
 * with four buttons that move items between them. Each button handler hands the move to a
 * ListSelectionController built with this panel, and two of the handlers first select every row of
 * their source list. Each button's enabled state follows its list's selection through beans
 * bindings, which are all activated at the end of initComponents. The selectedElements and
 * allElements properties fire vetoable and ordinary change events and then ask the controller to
 * refresh, so the controller must exist before either setter runs.
 */
package framecapture.gui.mycomponent;

import framecapture.Controller.ListSelectionController;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * GUI d'une liste à selection.
 * Cette class fonctionne avec une collection de strings
 * 
 * @see ListSelectionController
 */
public class ListSelectionGUI extends JPanel {

    /**
     * Set in createUI before the components are built; both property setters call it without a
     * null check, so it must be set before either setter is used.
     */
    private ListSelectionController lsContr = null;
    //Elements séléctionnés
    private Collection selectedElements = new LinkedList();
    //Elements à afficher
    private Collection allElements = new LinkedList();

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel lblLeft;
    private JLabel lblRight;
    /**
     * Right-hand list, shown in jScrollPane2; the buttons jButton3 and jButton2 take rows out of
     * it.
     */
    private JList lsSelected;
    /**
     * Left-hand list, shown in jScrollPane1; the buttons jButton1 and jButton4 take rows out of
     * it.
     */
    private JList lsUnselected;
    
    /**
     * Holds the four enablement bindings so that one bind() call at the end of initComponents
     * turns them all on together.
     */
    private BindingGroup bindingGroup;

    /**
     * Create the GUI of a ListSelection composant
     */
    public ListSelectionGUI() {
        createUI();
    }

    /**
     * Create the GUI of a ListSelection composant
     */
    public void createUI() {
        // Runs before initComponents, so when the controller is constructed with this panel, the
        // lists, buttons and labels are still null.
        setLsContr(new ListSelectionController(this));
        initComponents();
    }

    /**
     * Builds the lists, buttons and labels, binds the buttons' enabled state
     * to the lists' selection and lays everything out.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        jScrollPane1 = new JScrollPane();
        lsUnselected = new JList();
        jScrollPane2 = new JScrollPane();
        lsSelected = new JList();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        lblLeft = new JLabel();
        lblRight = new JLabel();

        setBackground(new Color(255, 255, 255));

        jScrollPane1.setViewportView(lsUnselected);

        jScrollPane2.setViewportView(lsSelected);

        // Button and label texts are looked up by key; a missing bundle or key throws
        // MissingResourceException and the panel is left unbuilt.
        ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");
        jButton1.setText(bundle.getString("ListSelectionGUI.jButton1.text"));
        // jButton1 is enabled while the left list's selectedElements value is non-null. jButton4
        // below differs: it needs at least one selected row.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, lsUnselected, ELProperty.create("${selectedElements!=null}"), jButton1, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText(bundle.getString("ListSelectionGUI.jButton2.text"));
        // jButton2 moves only the current selection, so it is enabled only while the right list
        // has at least one selected row.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, lsSelected, ELProperty.create("${!empty selectedElements}"), jButton2, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText(bundle.getString("ListSelectionGUI.jButton3.text"));
        // Mirrors jButton1: this test only checks for a non-null value, because the handler
        // selects every row itself.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, lsSelected, ELProperty.create("${selectedElements!=null}"), jButton3, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jButton3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText(bundle.getString("ListSelectionGUI.jButton4.text"));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, lsUnselected, ELProperty.create("${!empty selectedElements}"), jButton4, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jButton4.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        // Style 1 is Font.BOLD, so both labels are bold 12-point Tahoma.
        lblLeft.setFont(new Font("Tahoma", 1, 12));
        lblLeft.setText(bundle.getString("ListSelectionGUI.lblLeft.text")); // NOI18N

        lblRight.setFont(new Font("Tahoma", 1, 12));
        lblRight.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRight.setText(bundle.getString("ListSelectionGUI.lblRight.text")); // NOI18N

        // Horizontally, the labels have fixed widths of 170 and 146 with a stretchable gap between
        // them. The left list is fixed at 220 wide with jButton4 (116) and jButton1 (97) under it.
        // The right list can shrink to 0 or grow without limit, with jButton3 and jButton2 under
        // it.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblLeft, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblRight, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButton3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButton2))
                            .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addGap(10, 10, 10))))
        );
        // Vertically, the right list prefers a height of 192 and is followed by a fixed gap of 29,
        // about the height of the button row, so both columns end at nearly the same height. The
        // left list takes the height above the four buttons, which share one baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblLeft)
                    .addComponent(lblRight))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                        .addGap(29, 29, 29))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButton1)
                            .addComponent(jButton4)
                            .addComponent(jButton3)
                            .addComponent(jButton2))))
                .addContainerGap())
        );

        // Must come after every component exists; from here the READ_WRITE bindings keep each
        // button's enabled state in step with its list.
        bindingGroup.bind();
    }

    /**
     * Selects rows 0 to size-1 of the left list (0..2 for three items) and then moves the
     * selection. On an empty list the end index is -1, and the default selection model then leaves
     * the selection as it was.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        lsUnselected.setSelectionInterval(0, lsUnselected.getModel().getSize()-1);
        getLsContr().transferUnselectedToSelected();
    }

    /**
     * Same select-all-then-move step as jButton1, but from the right list back to the left.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        lsSelected.setSelectionInterval(0, lsSelected.getModel().getSize()-1);
        getLsContr().transferSelectedToUnselected();
    }

    /**
     * Moves only the rows the user has selected in the left list.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        getLsContr().transferUnselectedToSelected();
    }

    /**
     * Moves only the rows the user has selected in the right list.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        getLsContr().transferSelectedToUnselected();
    }

    public JList getLsSelected() {
        return lsSelected;
    }

    /**
     * Only the field changes; the scroll pane and the bindings made in initComponents keep the
     * list they were given.
     */
    public void setLsSelected(JList lsSelected) {
        this.lsSelected = lsSelected;
    }

    public JList getLsUnselected() {
        return lsUnselected;
    }

    public void setLsUnselected(JList lsUnselected) {
        this.lsUnselected = lsUnselected;
    }

    public ListSelectionController getLsContr() {
        return lsContr;
    }

    public void setLsContr(ListSelectionController lsContr) {
        this.lsContr = lsContr;
    }

    /**
     * Read/write
     */
    public Collection getSelectedElements() {
        return selectedElements;
    }

    /**
     * A veto throws PropertyVetoException before the field changes, so nothing is stored or fired.
     * Otherwise the collection is stored by reference and the change is fired;
     * PropertyChangeSupport skips that event when the old and new values are equal.
     */
    public void setSelectedElements(Collection selectedElements) throws PropertyVetoException {
        Object ol = this.selectedElements;
        fireVetoableChange("selectedElements", ol, selectedElements);
        this.selectedElements = selectedElements;
        firePropertyChange("selectedElements", ol, selectedElements);
        // Called after the event, so listeners already see the new value when the controller
        // refreshes.
        lsContr.updateSelectedUIFromSelectionForm();
        System.out.println("Selected elements set"+selectedElements);
    }

    /**
     * Read/write
     */
    public Collection getAllElements() {
        return allElements;
    }

    /**
     * Same veto, store, fire and refresh order as setSelectedElements, and it calls the same
     * controller refresh method.
     */
    public void setAllElements(Collection allElements) throws PropertyVetoException {
        Object ol = this.allElements;
        fireVetoableChange("allElements", ol, allElements);
        this.allElements = allElements;
        firePropertyChange("allElements", ol, allElements);
        lsContr.updateSelectedUIFromSelectionForm();
        System.out.println("All elements set"+allElements);
    }

    /**
     * Standalone demo: three strings become allElements, and the panel is then added to a new
     * frame and shown.
     */
    public static void main(String[] args) {
        ListSelectionGUI lsGUI = new ListSelectionGUI();

        Collection ls = new ArrayList();
        ls.add("Bonjour");
        ls.add("Bonsoir");
        ls.add("Fin");
        
        try {
            lsGUI.setAllElements(ls);
            lsGUI.show();
            JFrame frm = new JFrame();
            frm.getContentPane().add(lsGUI);
            frm.show();
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
            Logger.getLogger(ListSelectionGUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public JLabel getLblLeft() {
        return lblLeft;
    }

    public JLabel getLblRight() {
        return lblRight;
    }
}
