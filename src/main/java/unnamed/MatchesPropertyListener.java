/*
 * Passes the new value of every property event to the owning PropertyTextArea as its highlight
 * list, whatever the property's name; a null value is passed on too.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

import java.util.List;

// subscribes to property events on owner element and shows the matches it receives
final class MatchesPropertyListener extends AbstractEventListener {
    private PropertyTextArea owner;

    MatchesPropertyListener(PropertyTextArea owner) {
        this.owner = owner;
    }

    public final void propertyChanged(Property prop, String name, Object oldValue, Object newValue) {
        if (!(newValue == null || newValue instanceof List))
            System.out.println("DomTextField: expected a List<StringFinder.Match> but got " + newValue.getClass());
        List highlights = (List) newValue;
        owner.showHighlights(highlights);
    }
}
