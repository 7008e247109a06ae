package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Visitor used by detachTemplate; it calls update on each edge of the template.
 */
final class EdgeDetachVisitor extends AbstractVisitor {

    /**
     * Layout whose visited edges are updated.
     */
    private EdgeEndpointLayout layout;

    /**
     * Initializes detach visitor.
     */
    EdgeDetachVisitor(EdgeEndpointLayout l) {
        this.layout = l;
    }

    /**
     * Updates edge in the layout.
     */
    @Override
    public final void visitEdge(Edge edge) {
        this.layout.update(edge);
    }
    
}
