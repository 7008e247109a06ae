/*
 * Forwards model events to the owning renderer: an inserted child is added, a child about to be
 * removed is removed, and an anchor or property change updates the affected node, which for a
 * property change is the property's parent.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.InstanceLine;

final class NodeChangeListener extends AbstractEventListener {

	private ErrorLabelRenderer owner;
	
	NodeChangeListener(ErrorLabelRenderer owner){
		this.owner=owner;
	}
	
	@Override
	public final void afterInsertion(Node parent, Node child) {
		owner.insert(child);
	}

	@Override
	public final void beforeRemoval(Node parent, Node child) {
		owner.remove(child);
	}

	@Override
	public final void anchorChanged(AnchoredNode node, InstanceLine oldLine, InstanceLine newLine) {
		owner.update(node);
	}

	@Override
	public final void propertyChanged(Property property, String key,
			Object oldValue, Object newValue) {
		owner.update(property.getParent());
	}
}
