/*
 * Sets a property through prop while reporting elem as the modified element, so the change is
 * attributed to elem and not to prop.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

final class SetElementPropertyCommand extends SetPropertyCommand {
    private final Element modifiedElement;

    public SetElementPropertyCommand(Element elem, Element prop, String propName, Object newValue) {
        super(prop, propName, newValue);
        this.modifiedElement = elem;
    }

    @Override
    public final Element getModifiedElement() {
        return this.modifiedElement;
    }
}
