/*
 * Forwards model events to the owning shape: a property change updates the property's parent node,
 * an inserted child is inserted, and a child is removed before it leaves its parent.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class OwnerEventListener extends AbstractEventListener {
    private RoundNodeShape owner;

    OwnerEventListener(RoundNodeShape owner) {
        this.owner = owner;
    }

    public final void propertyChanged(Property prop, String name, Object oldv, Object newv) {
        ((ElementRenderer)this.owner).update(prop.getParent());
    }

    public final void afterInsertion(Node parent, Node child) {
        ((ElementRenderer)this.owner).insert(child);
    }

    public final void beforeRemoval(Node parent, Node child) {
        ((ElementRenderer)this.owner).remove(child);
    }
}
