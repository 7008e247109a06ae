/*
 * Forwards edge model events to the owning EdgeRenderer: inserted children are inserted, children
 * about to be removed are removed, and source, target or property changes trigger an update.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class EdgeListener extends AbstractEventListener {
    private EdgeRenderer owner;

    EdgeListener(EdgeRenderer owner) {
        this.owner = owner;
    }

    public final void afterInsertion(Node parent, Node child) {
        this.owner.insert(child);
    }

    public final void beforeRemoval(Node parent, Node child) {
        this.owner.remove(child);
    }

    public final void edgeSourceChanged(Edge edge, AbstractLocation oldSource, AbstractLocation newSource) {
        this.owner.update(edge);
    }

    public final void edgeTargetChanged(Edge edge, AbstractLocation oldTarget, AbstractLocation newTarget) {
        this.owner.update(edge);
    }

    /**
     * The changed property's parent, such as the edge whose controllable property changed, is the
     * element updated.
     */
    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        this.owner.update(property.getParent());
    }
}
