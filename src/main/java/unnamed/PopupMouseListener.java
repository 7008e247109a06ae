/*
 * Shows the owning button's current popup menu at the mouse point. Both press and release are
 * checked because platforms differ in which of the two events reports isPopupTrigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupMouseListener extends MouseAdapter {

    private MenuToggleButton owner;

    PopupMouseListener(MenuToggleButton owner){
        this.owner = owner;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
