/*
 * Hands every edge met during a template visit to the renderer's insert method, so each existing
 * edge is registered.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

final class EdgeDrawVisitor extends AbstractVisitor {

    private EdgeRenderer renderer;

    EdgeDrawVisitor(EdgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void visitEdge(Edge edge) {
        this.renderer.insert(edge);
    }
}
