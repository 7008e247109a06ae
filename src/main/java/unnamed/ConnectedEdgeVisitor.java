package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Class ConnectedEdgeVisitor.
 * Sequentially visits transitions and updates any connected to the current
 * element being changed.
 */
final class ConnectedEdgeVisitor extends AbstractVisitor {

    /**
     * Listener holding the changed element and the layout.
     */
    private TemplateEventListener listener;

    /**
     * Initializes visitor.
     */
    ConnectedEdgeVisitor(TemplateEventListener l) {
        this.listener = l;
    }

    /**
     * Updates the edge if it is connected to the element being changed.
     */
    @Override
    public final void visitEdge(Edge edge) {
        // Uses identity comparison. An edge whose source or target is the changed element is
        // updated once, including self-loops.
        if (this.listener.layout.getSourceElement(edge) ==
            this.listener.changedElement ||
            this.listener.layout.getTargetElement(edge) ==
            this.listener.changedElement)
            this.listener.layout.update(edge);
    }
    
}
