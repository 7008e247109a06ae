/*
 * Toggles whether the single selected element is the template's initial location, by reading its
 * "init" value and running a SetInitialLocationCommand through the template's command manager.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetInitialLocationCommand;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PopupInitialLocationAction
extends AbstractAction {
    private ElementPopupMenu popup;

    PopupInitialLocationAction(final ElementPopupMenu popup) {
        this.popup = popup;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Any selection other than exactly one element throws IllegalStateException.
        if (this.popup.elements.size() != 1)
            throw new IllegalStateException("Initial state can only be set on one location at a time");

        final Element loc = this.popup.elements.get(0);
        // The "init" value must be a non-null Boolean; the new state is its negation.
        final boolean initial = !((Boolean) loc.getPropertyValue("init")).booleanValue();
        final SetInitialLocationCommand cmd = new SetInitialLocationCommand(loc, initial);
        loc.getTemplate().getCommandManager().execute(cmd);
    }

}
