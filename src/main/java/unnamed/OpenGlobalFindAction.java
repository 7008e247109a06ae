/*
 * Runs the dialog's openGlobalFindHandler when triggered, so that handler must be set before the
 * action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenGlobalFindAction extends AbstractAction {
    private FindDialog owner;

    OpenGlobalFindAction(FindDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.openGlobalFindHandler.run();
    }
}
