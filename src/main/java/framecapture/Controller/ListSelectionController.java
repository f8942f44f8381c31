/*
 * Moves items between two Swing lists of a ListSelectionGUI, one showing chosen items and one
 * showing the rest, and keeps the GUI's selected-elements collection in step with the chosen list.
 * Each transfer copies both current models into fresh lists, moves the highlighted rows across,
 * and then installs new models backed by those lists. The methods that change the chosen list end
 * by calling updateSelectElementsFromUI, so that collection mirrors the screen.
 * updateSelectedUIFromSelectionForm works the other way, rebuilding both lists from the GUI's
 * collections.
 */
package framecapture.Controller;

import framecapture.gui.mycomponent.ListSelectionGUI;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.DefaultListModel;

public class ListSelectionController {

    private ListSelectionGUI lsGUI;

    public ListSelectionController(ListSelectionGUI lsGUI) {
        this.lsGUI = lsGUI;
    }

    /**
     * Sends the highlighted rows of the chosen list to the other list. For example, chosen
     * [A,B,C], other [D], with rows 0 and 2 highlighted, gives other [D,A,C] and chosen [B].
     */
    public void transferSelectedToUnselected() {

        final LinkedList selectedList = new LinkedList();
        final LinkedList unselectedList = new LinkedList();
        for (int i = 0; i < lsGUI.getLsSelected().getModel().getSize(); i++) {
            selectedList.add(lsGUI.getLsSelected().getModel().getElementAt(i));
        }
        for (int i = 0; i < lsGUI.getLsUnselected().getModel().getSize(); i++) {
            unselectedList.add(lsGUI.getLsUnselected().getModel().getElementAt(i));
        }
        // The highlighted items are appended after the existing items, so moved items appear at
        // the end of the other list.
        for (final int i : lsGUI.getLsSelected().getSelectedIndices()) {
            unselectedList.add(lsGUI.getLsSelected().getModel().getElementAt(i));
        }
        // removeAll matches by equals and drops every equal copy, so any chosen item equal to one
        // already in the other list also leaves the chosen list.
        selectedList.removeAll(unselectedList);

        // Only getSize and getElementAt are overridden, so the list shows the captured collection.
        // Each lookup builds a new array, and an index past the end yields null.
        lsGUI.getLsUnselected().setModel(new DefaultListModel() {

            Collection data = unselectedList;

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });

        lsGUI.getLsSelected().setModel(new DefaultListModel() {

            Collection data = selectedList;

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });
        // The chosen list's model has just been replaced, so the GUI's collection is refilled from
        // it.
        updateSelectElementsFromUI();
    }

    public void transferUnselectedToSelected() {

        final LinkedList unselectedList = new LinkedList();
        final LinkedList selectedList = new LinkedList();
        for (int i = 0; i < lsGUI.getLsUnselected().getModel().getSize(); i++) {
            unselectedList.add(lsGUI.getLsUnselected().getModel().getElementAt(i));
        }
        for (int i = 0; i < lsGUI.getLsSelected().getModel().getSize(); i++) {
            selectedList.add(lsGUI.getLsSelected().getModel().getElementAt(i));
        }
        // Same steps as the opposite transfer with the roles swapped: highlighted unselected rows
        // are appended to the chosen list, and equal items are then dropped from the unselected
        // list.
        for (final int i : lsGUI.getLsUnselected().getSelectedIndices()) {
            selectedList.add(lsGUI.getLsUnselected().getModel().getElementAt(i));
        }
        unselectedList.removeAll(selectedList);

        lsGUI.getLsSelected().setModel(new DefaultListModel() {

            Collection data = selectedList;

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });

        lsGUI.getLsUnselected().setModel(new DefaultListModel() {

            Collection data = unselectedList;

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });
        updateSelectElementsFromUI();
    }

    public void setSelectedObjects(final Collection col) {
        //every selected item goes back to the unselected list, then the given ones leave it
        lsGUI.getLsSelected().setSelectionInterval(0, lsGUI.getLsSelected().getModel().getSize() - 1);
        // All chosen rows are highlighted first, so this call empties the chosen list into the
        // unselected one.
        transferSelectedToUnselected();
        for (int i = 0; i < lsGUI.getLsUnselected().getModel().getSize(); i++) {
            // Membership is tested with col.contains, so only items equal to an element of col are
            // highlighted and moved back.
            if (col.contains(lsGUI.getLsUnselected().getModel().getElementAt(i))) {
                lsGUI.getLsUnselected().addSelectionInterval(i, i);
            }
        }
        transferUnselectedToSelected();
        // The moved items are then replaced by a model backed directly by col. The chosen list
        // follows col's own iteration order, shows any of its items that were never in either
        // list, and reflects later changes to col.
        lsGUI.getLsSelected().setModel(new DefaultListModel() {

            Collection data = col;

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });
        updateSelectElementsFromUI();
    }

    /**
     * Clears the GUI's selected-elements collection and refills it, in on-screen order, from the
     * chosen list's current model.
     */
    public void updateSelectElementsFromUI() {
        lsGUI.getSelectedElements().clear();
        for (int i = 0; i < lsGUI.getLsSelected().getModel().getSize(); i++) {
            lsGUI.getSelectedElements().add(lsGUI.getLsSelected().getModel().getElementAt(i));
        }
    }

    public void updateSelectedUIFromSelectionForm() {
        // This changes the GUI's all-elements collection itself, so the selected items are gone
        // from it for later callers too.
        lsGUI.getAllElements().removeAll(lsGUI.getSelectedElements());
        lsGUI.getLsSelected().setModel(new DefaultListModel() {

            Collection data = lsGUI.getSelectedElements();

            @Override
            public int getSize() {
                return data.size();
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });
        // Both new models read the GUI's collections directly, so later changes to those
        // collections show without a new model being set.
        lsGUI.getLsUnselected().setModel(new DefaultListModel() {

            Collection data = lsGUI.getAllElements();

            @Override
            public int getSize() {
                return data.toArray().length;
            }

            @Override
            public Object getElementAt(int i) {
                if (i < getSize()) {
                    return data.toArray()[i];
                }
                else {
                    return null;
                }
            }
        });
    }
}
