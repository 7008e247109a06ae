/*
 * Moves the find dialog to the previous match, wrapping from the first to the last through
 * selectWrapped.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PrevMatchAction extends AbstractAction {
    private FindDialog owner;

    PrevMatchAction(FindDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.selectWrapped(owner.currentIndex -1);
    }
}
