/*
 * Updates the edge that owns a nail: for x or y changes the property's parent is the nail and its
 * parent the edge, while for nail insertion or removal the event's parent is already the edge.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class NailListener extends AbstractEventListener {
    private EdgeRenderer owner;

    NailListener(EdgeRenderer owner) {
        this.owner = owner;
    }

    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        Element parent = property.getParent().getParent();
        this.owner.update(parent);
    }

    public final void afterInsertion(Node parent, Node child) {
        this.owner.update(parent);
    }

    public final void afterRemoval(Node parent, Node child) {
        this.owner.update(parent);
    }
}
