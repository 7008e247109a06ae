/*
 * Clears a panel's autoTitle flag on any edit to the watched document, unless the panel's
 * updatingTitle flag is set. That flag lets the panel write titles itself without turning
 * automatic titles off.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ResetFlagListener implements DocumentListener
{
    ResetFlagListener(ModelEntryPanel state, LlmConfigDialog document) {
        this.state = state;
        this.document = document;
    }

    @Override
    public final void insertUpdate(DocumentEvent event) {
        reset();
    }

    @Override
    public final void removeUpdate(DocumentEvent event) {
        reset();
    }

    @Override
    public final void changedUpdate(DocumentEvent event) {
        reset();
    }

    /** Stops automatic titles once the user edits the text. */
    private void reset() {
        // Without this check, the panel's own title updates would look like user edits and disable
        // automatic titles.
        if (!state.updatingTitle) {
            state.autoTitle = false;
        }
    }

    private ModelEntryPanel state;
    private LlmConfigDialog document;
}
