package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Visitor used by attachTemplate to insert every edge of a template into the layout.
 */
final class EdgeAttachVisitor extends AbstractVisitor {

    /**
     * Layout into which visited edges are inserted.
     */
    private EdgeEndpointLayout layout;

    /**
     * Initializes insertion visitor.
     */
    EdgeAttachVisitor(EdgeEndpointLayout l) {
        this.layout = l;
    }

    /**
     * Inserts edge into the layout.
     */
    @Override
    public final void visitEdge(Edge edge) {
        this.layout.insert(edge);
    }
    
}
