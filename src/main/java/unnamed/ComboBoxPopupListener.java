/*
 * Shows the combo box's popup menu at the mouse point, on the press or release that the platform
 * treats as its popup trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ComboBoxPopupListener extends MouseAdapter {

    private PropertyComboBox combo;

    ComboBoxPopupListener(PropertyComboBox combo) {
        this.combo = combo;
    }

    public final void mouseReleased(MouseEvent e) {
        this.showPopupIfTriggered(e);
    }

    public final void mousePressed(MouseEvent e) {
        this.showPopupIfTriggered(e);
    }

    /**
     * Both press and release route here because platforms differ in which of the two is the
     * trigger.
     */
    private void showPopupIfTriggered(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.combo.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
