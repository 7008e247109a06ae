/*
 * Passes every edge met during a template visit to the renderer's update method; EdgeRenderer runs
 * it when a template is detached.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

final class EdgeRefreshVisitor extends AbstractVisitor {

    private EdgeRenderer renderer;

    EdgeRefreshVisitor(EdgeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void visitEdge(Edge edge) {
        this.renderer.update(edge);
    }
}
