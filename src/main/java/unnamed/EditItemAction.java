/*
 * Menu action that gives the first element of its popup menu to the edit callback. The menu
 * disables it unless exactly one element is shown.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditItemAction extends AbstractAction {

    private ElementPopupMenu menu;

    EditItemAction(ElementPopupMenu menu) {
        this.menu = menu;
    }

    public final void actionPerformed(ActionEvent e) {
        this.menu.editCallback.accept(menu.elements.get(0));
    }
}
