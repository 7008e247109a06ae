/*
 * Installs the find panel's key bindings as a global key dispatcher when focus is gained while the
 * results pane is visible, and removes them whenever focus is lost.
 */
package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FindFocusListener implements FocusListener {
    private FindDialog findPanel;

    FindFocusListener(FindDialog findPanel) {
        this.findPanel = findPanel;
    }

    @Override
    public final void focusGained(FocusEvent event) {
        if (this.findPanel.resultsPane.isVisible()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.findPanel.keyBindings);
        }

    }

    @Override
    public final void focusLost(FocusEvent event) {
        // Removal does not check the results pane, so bindings added earlier are dropped even if
        // the pane has since been hidden.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.findPanel.keyBindings);
    }
}
