/*
 * Acts as the global key dispatcher for the separate find dialog. On key events with ID 401, two
 * Ctrl+Shift shortcuts show find or replace on the hosted panel, and another key code closes the
 * dialog.
 */
package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

final class FindKeyDispatcher implements KeyEventDispatcher {
    private FindDialog2 dialog;

    FindKeyDispatcher(FindDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Any other event ID is returned unconsumed, so normal dispatch continues.
        if (event.getID() != 401) {
            return false;
        } else {
            boolean isConsumed = false;
            if (event.isShiftDown() && event.isControlDown() && !event.isAltDown()) {
                if (event.getKeyCode() == 70) {
                    this.dialog.findPanel.showFindWithText(true, null);
                    isConsumed = true;
                } else if (event.getKeyCode() == 82) {
                    this.dialog.findPanel.showReplace(true);
                    isConsumed = true;
                }
            }

            // Checked regardless of modifiers. Unlike the dialog's release action, this close does
            // not run onClose.
            if (event.getKeyCode() == 27) {
                this.dialog.close();
                isConsumed = true;
            }

            // Returning true stops any further dispatch of the event.
            return isConsumed;
        }
    }
}
