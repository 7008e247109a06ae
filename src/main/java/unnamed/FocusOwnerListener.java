/*
 * Listens to the keyboard focus manager's "focusOwner" property. On each change it records the new
 * owner in the shared EditTransferHandler and sets which edit actions are enabled. Text components
 * and jEdit areas enable copy and select all, and allow cut, paste and delete only when editable;
 * EditorTransferTarget components follow their selection and editable state. Other components
 * clear the tracked target and disable all five actions.
 */
package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRootPane;
import javax.swing.text.JTextComponent;

import org.syntax.jedit.JEditTextArea;

final class FocusOwnerListener implements PropertyChangeListener {
    private EditTransferHandler handler;

    FocusOwnerListener(EditTransferHandler transfer) {
        this.handler = transfer;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        // Focus leaving the application gives a null new value; returning here keeps the last
        // target and action states, so menu actions still reach it.
        if (!(value instanceof Component)) {
            return;
        }
        EditTransferHandler transfer = handler;
        Component focusC = (Component)value;
        if (focusC instanceof JTextComponent) {
            transfer.focusedComponent = focusC;
            JTextComponent comptext = (JTextComponent)focusC;
            transfer.selectAllAction.setEnabled(true);
            EditTransferHandler.getCopyAction().setEnabled(true);
            EditTransferHandler.getCutAction().setEnabled(comptext.isEditable());
            EditTransferHandler.getPasteAction().setEnabled(
                comptext.isEditable());
            transfer.deleteAction.setEnabled(comptext.isEditable());
            return;
        }
        if (focusC instanceof JEditTextArea) {
            transfer.focusedComponent = focusC;
            JEditTextArea compText = (JEditTextArea)focusC;
            transfer.selectAllAction.setEnabled(true);
            EditTransferHandler.getCopyAction().setEnabled(true);
            EditTransferHandler.getCutAction().setEnabled(
                compText.isEditable());
            EditTransferHandler.getPasteAction().setEnabled(
                compText.isEditable());
            transfer.deleteAction.setEnabled(compText.isEditable());
            return;
        }
        if (focusC instanceof EditorTransferTarget) {
            transfer.focusedComponent = focusC;
            EditorTransferTarget et = (EditorTransferTarget)focusC;
            transfer.selectAllAction.setEnabled(et.hasSelection());
            EditTransferHandler.getCopyAction().setEnabled(et.hasSelection());
            EditTransferHandler.getCutAction().setEnabled(true);
            EditTransferHandler.getPasteAction().setEnabled(et.isEditable());
            transfer.deleteAction.setEnabled(true);
            return;
        }
        // A root pane taking focus, like a null value, leaves the previous target and action
        // states in place.
        if (focusC!=null&&!(focusC instanceof JRootPane)) {
            transfer.focusedComponent=null;
            transfer.selectAllAction.setEnabled(false);
            EditTransferHandler.getCopyAction().setEnabled(false);
            EditTransferHandler.getCutAction().setEnabled(false);
            EditTransferHandler.getPasteAction().setEnabled(false);
            transfer.deleteAction.setEnabled(false);
        }
    }
}
