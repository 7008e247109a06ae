/*
 * Closes the wrapping find dialog, then runs the callback it was opened with.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseDialogAction extends AbstractAction {
    private FindDialog2 dialog;

    CloseDialogAction(FindDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        FindDialog2 target;
        (target = this.dialog).close();
        target.onClose.run();
    }
}
