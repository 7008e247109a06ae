/*
 * Copies the query's formula back into the owning PropertyNode's field and label whenever a
 * property whose parent is that very query object changes.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class PropertyListener extends AbstractEventListener {
	private PropertyNode owner;
	
	PropertyListener(PropertyNode owner) {
		super();
		this.owner = owner;
	}

    public final void propertyChanged(final Property source, final String name, final Object oldValue, final Object newValue) {
        if (owner.query == source.getParent()) {
            owner.formulaField.setText(owner.query.getFormula());
            owner.setUserObject(owner.formulaField.getText());
        }
    }
}
