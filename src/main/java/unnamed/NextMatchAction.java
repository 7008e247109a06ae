/*
 * Moves the find dialog to the next match, wrapping from the last back to the first through
 * selectWrapped.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NextMatchAction extends AbstractAction {
    private FindDialog owner;

    NextMatchAction(FindDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.selectWrapped(owner.currentIndex +1);
    }
}
