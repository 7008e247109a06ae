/*
 * Keeps a label renderer in step with child elements: it inserts an inserted element's label, and
 * drops a removed element's label before the element goes.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;

final class ElementInsertListener extends AbstractEventListener {
    private PropertyLabelRenderer owner;
    ElementInsertListener(PropertyLabelRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void afterInsertion(Node parent, Node n) {
        // The label is looked up by the owner's labelPropertyName; insert then skips a null or
        // empty label.
        owner.insert(n.getLocalProperty(owner.labelPropertyName));
    }

    @Override
    public final void beforeRemoval(Node parent, Node n) {
        owner.remove(n.getLocalProperty(owner.labelPropertyName));
    }
}
