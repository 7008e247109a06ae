/*
 * Keeps a combo box's selection in step with a model property: each property change selects the
 * item matching the string form of the new value.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class ComboPropertyListener extends AbstractEventListener {

    private PropertyComboBox combo;

    ComboPropertyListener(PropertyComboBox combo) {
        this.combo = combo;
    }

    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        this.combo.setSelectedItem(newValue.toString());
    }
}
