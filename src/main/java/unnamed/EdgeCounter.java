package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

/**
 * Class EdgeCounter: Used for counting edges in a visitor.
 */
final class EdgeCounter extends AbstractVisitor {

    /** View whose counter is incremented. */
    private TemplateView view;

    /**
     * Initializes edge counter.
     */
    EdgeCounter(TemplateView v) {
        this.view = v;
    }

    /** Increments internal counter for each edge. */
    @Override
    public final void visitEdge(Edge e) {
        // Increments the view's shared counter; getRowCount resets it before visiting.
        this.view.state++;
    }
    
}
