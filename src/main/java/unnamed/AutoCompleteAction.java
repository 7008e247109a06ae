/*
 * Swing action that finds the word start from the owner's caret position, selects that word's
 * identifier part, and asks the owner to insert a completion there.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AutoCompleteAction extends AbstractAction {

    private AutocompleteListener owner;

    AutoCompleteAction(AutocompleteListener owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        String text = AutocompleteListener.textOf(this.owner.document);
        int wordStart = AutocompleteListener.findWordStart(text, this.owner.source.getCaretPosition());
        String part = AutocompleteListener.identifierSuffix(text, wordStart);
        // The selection spans exactly the identifier part from wordStart, so insertCompletion gets
        // that same start.
        this.owner.setSelection(wordStart, wordStart + part.length());
        this.owner.insertCompletion(wordStart, part);
    }
}
