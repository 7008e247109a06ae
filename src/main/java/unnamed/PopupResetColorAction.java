/*
 * Clears the popup's color by passing null to setColor; the cast selects the Color overload.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PopupResetColorAction
extends AbstractAction {
    private ElementPopupMenu popup;

    PopupResetColorAction(final ElementPopupMenu popup) {
        this.popup = popup;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        this.popup.setColor((Color) null);
    }

}
