/*
 * Menu action that passes every element of its popup menu to the menu's delete callback in one
 * call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteItemAction extends AbstractAction {

    private ElementPopupMenu menu;

    DeleteItemAction(ElementPopupMenu menu) {
        this.menu = menu;
    }

    public final void actionPerformed(ActionEvent e) {
        this.menu.deleteCallback.accept(menu.elements);
    }
}
