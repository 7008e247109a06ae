/*
 * Carries out select all on the component EditTransferHandler tracks as focused: text components
 * and jEdit text areas select their whole content. With no tracked component, or a component of
 * another type, it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

import org.syntax.jedit.JEditTextArea;

final class SelectAllAction extends AbstractAction {
    private EditTransferHandler owner;

    SelectAllAction(EditTransferHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (owner.focusedComponent instanceof JTextComponent) {
            JTextComponent compText = (JTextComponent)owner.focusedComponent;
            compText.selectAll();
            return;
        }
        if (owner.focusedComponent instanceof JEditTextArea) {
            JEditTextArea compText = (JEditTextArea)owner.focusedComponent;
            compText.selectAll();
            return;
        }
        if (owner.focusedComponent instanceof EditorTransferTarget) {
            EditorTransferTarget exportingComponent =
                (EditorTransferTarget)owner.focusedComponent;
            exportingComponent.paste();
            return;
        }
    }
}
