/*
 * Registers the dialog's key dispatcher with the current keyboard focus manager while the find
 * window has focus, and unregisters it when focus leaves, so its shortcuts act only for this
 * window.
 */
package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

final class FindWindowFocusListener implements WindowFocusListener {
    private FindDialog2 dialog;

    FindWindowFocusListener(FindDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowGainedFocus(WindowEvent event) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.dialog.keyDispatcher);
    }

    @Override
    public final void windowLostFocus(WindowEvent event) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.dialog.keyDispatcher);
    }
}
