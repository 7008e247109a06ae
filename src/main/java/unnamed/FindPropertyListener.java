/*
 * Keeps a PropertyTextArea in step with its model: it takes outside changes to the edited property
 * as new text and takes "#errors" lists from child elements as errors.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

import java.util.List;

// listens to property changes and updates the component and its errors
final class FindPropertyListener extends AbstractEventListener {
    private PropertyTextArea owner;

    FindPropertyListener(PropertyTextArea owner) {
        this.owner = owner;
    }

    public final void propertyChanged(Property prop, String name, Object oldValue, Object newValue) {
        // The busy flag keeps the area's own edits from being echoed back, and a null value shows
        // as empty text.
        if (owner.element == prop.getParent() && owner.propertyName.equals(name) && !owner.busy) {
            // the value of the property has been changed elsewhere
            owner.setTextQuietly(newValue == null ? "" : newValue.toString());
            owner.errors = null;
        } else if (prop.getParent().getParent() == owner.element && "#errors".equals(name)) {
            if (!(newValue == null || newValue instanceof List))
                System.out
                        .println("DomTextField: expected a List<ParseError> but got " + newValue.getClass());
            List errors = (List) newValue;
            owner.errors = errors;
        }
        // Runs after every event, whichever branch matched.
        owner.updateErrorDisplay();
    }
}
