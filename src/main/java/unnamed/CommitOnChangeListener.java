/*
 * Writes the text area's text back to its property on each document change, except while the
 * area's updating flag is set.
 */
package unnamed;

import com.talvitec.model.core2.DocumentChangedListener;

import javax.swing.event.DocumentEvent;

final class CommitOnChangeListener extends DocumentChangedListener {
    private PropertyTextArea owner;

    CommitOnChangeListener(PropertyTextArea owner) {
        this.owner = owner;
    }

    public final void documentChanged(DocumentEvent e) {
        if (!owner.updating) {
            owner.busy = true;
            // busy is true only for the duration of commitText.
            owner.commitText();
            owner.busy = false;
        }
    }
}
