/*
 * Handles a click on one popup entry: it stores that entry's index as the owner's selection and
 * rebuilds the menu, so the radio mark and the button text follow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItemSelectListener implements ActionListener {

    private MenuToggleButton owner;
    private int index;

    ItemSelectListener(MenuToggleButton owner, int index){
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        owner.selectedIndex = index;
        owner.rebuildMenu();
    }
}
