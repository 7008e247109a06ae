/*
 * Checks each visited edge that has a target, and asks the listener's renderer to update it when
 * its source or target is the element the listener last recorded.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

final class AttachedEdgeVisitor extends AbstractVisitor {

    private LocationListener listener;

    AttachedEdgeVisitor(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void visitEdge(Edge edge) {
        if(edge.getTarget() != null) {
            if(edge.getSource() == this.listener.element || edge.getTarget() == this.listener.element) {
                this.listener.renderer.update(edge);
            }

        }
    }
}
