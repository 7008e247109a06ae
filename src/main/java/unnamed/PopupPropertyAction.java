/*
 * Toggles a boolean flag on every element in a popup's selection, running all the resulting
 * SetPropertyCommands as one batch through the popup's command manager. The action command names
 * the flag first, followed by any flags to clear when it is switched on. A value equal to the
 * prototype's default is passed as null.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;

final class PopupPropertyAction
extends AbstractAction {
    private ElementPopupMenu popup;

    PopupPropertyAction(final ElementPopupMenu popup) {
        this.popup = popup;
    }

    @Override public final void actionPerformed(final ActionEvent event) {

        // identify properties effected
        // command string is of the form "attribute,[flags...]"
        final String[] parts = event.getActionCommand().split(",");

        // find default property value
        final List<Command> commands = new ArrayList<Command>();
        // The default comes only from the first element's prototype; a missing value counts as
        // false.
        Object proto = this.popup.elements.get(0).getPrototype().getPropertyValue(parts[0]);
        final boolean defaultState = proto != null && ((Boolean) proto).booleanValue();

        // find common state of attributes
        final Optional<?> currentStateObj = this.popup.commonValue(elem -> elem.hasFlag(parts[0]));
        // When commonValue gives nothing, the default state decides which way to toggle.
        final boolean currentState = currentStateObj.isPresent()
                ? ((Boolean) currentStateObj.get()).booleanValue()
                : defaultState;

        // allocate new states and toggle
        for (Element element : this.popup.elements) {
            // Example: for "flagA,flagB" with a current state of false and a default of false,
            // each element gets flagA=TRUE and flagB=FALSE, and FALSE is passed as null because it
            // equals the default.
            if (!currentState) {
                // then set flags to true
                commands.add(createPropertyCommand(parts[0], element, Boolean.TRUE, defaultState));
                for (int i = 1 ; i < parts.length ; i++)
                    // following are cleared
                    commands.add(createPropertyCommand(parts[i], element, Boolean.FALSE, defaultState));
            } else
                // toggle original flag
                commands.add(createPropertyCommand(parts[0], element, Boolean.FALSE, defaultState));
        }

        // update all flags in one command
        this.popup.commandManager.execute(commands.toArray(Command[]::new));
    }

    private static SetPropertyCommand createPropertyCommand(final String property,
            final Element element,
            final Object newValue,
            final Object defaultValue) {
        return new SetPropertyCommand(element, property, newValue.equals(defaultValue) ? null : newValue);
    }
}
