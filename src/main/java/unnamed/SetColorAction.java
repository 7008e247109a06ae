/*
 * Color menu action that decodes the clicked item's action command, such as "#FF0000", into a
 * Color and applies it to all menu elements.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SetColorAction extends AbstractAction {

    private ElementPopupMenu menu;

    SetColorAction(ElementPopupMenu menu) {
        this.menu = menu;
    }

    public final void actionPerformed(ActionEvent e) {
        Color color = Color.decode(e.getActionCommand());
        this.menu.setColor(color);
    }
}
