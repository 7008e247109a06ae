/*
 * Reacts to a property change by recording the property's parent as the current element and
 * walking that element's template with a visitor that updates the conditions anchored to it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

final class ConditionPropertyListener extends AbstractEventListener {
	
	final ConditionRenderer owner;
	/**
	 * Set before each walk and read by the visitor during that walk.
	 */
	protected Element currentElement;
	private ConditionLineVisitor visitor = new ConditionLineVisitor(this);

	ConditionPropertyListener(ConditionRenderer owner){
		this.owner=owner;
	}
	
	@Override
	public final void propertyChanged(Property property, String key,
			Object oldValue, Object newValue) {
		currentElement=property.getParent();
		currentElement.getTemplate().acceptSafe(visitor);
	}
	
}
