package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

/**
 * Listens for position changes of locations and branch points.
 */
final class TemplateEventListener extends AbstractEventListener {

    /**
     * Last changed element.
     */
    Element changedElement;

    /**
     * Visits edges connected to changed element.
     */
    private ConnectedEdgeVisitor edgeVisitor;

    /**
     * Layout.
     */
    final EdgeEndpointLayout layout;

    /**
     * Initializes a location listener.
     * 
     * @param edgeLayout layout class used for updating.
     */
    TemplateEventListener(EdgeEndpointLayout edgeLayout) {
        // A single visitor is created once and reused for every change.
        this.edgeVisitor = new ConnectedEdgeVisitor(this);
        this.layout = edgeLayout;
    }

    /**
     * Invoked when a property is changed.
     */
    public final void propertyChanged(Property p, String key, Object oldVal, Object newVal) {
        // The shared visitor reads changedElement, so the field must be set before the template's
        // edges are visited.
        this.changedElement = p.getParent();
        this.changedElement.getTemplate().acceptSafe(this.edgeVisitor);
    }
    
}
