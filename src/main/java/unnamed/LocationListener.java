/*
 * When an x or y property changes, records the property's parent as element and then visits that
 * element's whole template with AttachedEdgeVisitor, which reads element to update only the edges
 * attached to it; element must be set before the visit.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

final class LocationListener extends AbstractEventListener {
    protected Element element;
    private AttachedEdgeVisitor visitor;
    final EdgeRenderer renderer;

    LocationListener(EdgeRenderer renderer) {
        this.visitor = new AttachedEdgeVisitor(this);
        this.renderer = renderer;
    }

    public final void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
        this.element = property.getParent();
        this.element.getTemplate().acceptSafe(this.visitor);
    }
}
