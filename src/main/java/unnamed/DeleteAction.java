/*
 * Deletes the current selection in whichever component EditTransferHandler tracks as focused: text
 * components replace their selection with an empty string, and jEdit text areas set empty selected
 * text. An EditorTransferTarget is sent to its cut method. Any other focus, or none, does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

import org.syntax.jedit.JEditTextArea;

final class DeleteAction extends AbstractAction {
    private EditTransferHandler owner;

    DeleteAction(EditTransferHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (owner.focusedComponent instanceof JTextComponent) {
            JTextComponent compText = (JTextComponent)owner.focusedComponent;
            compText.replaceSelection("");
            return;
        }
        if (owner.focusedComponent instanceof JEditTextArea) {
            JEditTextArea compText = (JEditTextArea)owner.focusedComponent;
            compText.setSelectedText("");
            return;
        }
        if (owner.focusedComponent instanceof EditorTransferTarget) {
            EditorTransferTarget et =
                (EditorTransferTarget)owner.focusedComponent;
            et.cut();
            return;
        }
    }
}
