/*
 * Opens the owner's popup menu at the mouse position when a press or a release is the platform's
 * popup trigger; both are checked because platforms differ in which event carries it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// adds a popupMenu when clicking the right mouse button in a given component
final class TextAreaPopupListener extends MouseAdapter {
    private PropertyTextArea owner;

    TextAreaPopupListener(PropertyTextArea owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(MouseEvent ev) {
        this.showPopupIfTrigger(ev);
    }

    @Override
    public final void mousePressed(MouseEvent ev) {
        this.showPopupIfTrigger(ev);
    }

    private void showPopupIfTrigger(MouseEvent ev) {
        if (ev.isPopupTrigger())
            owner.popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
    }
}
