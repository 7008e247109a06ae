/*
 * While walking a template, asks the renderer to update each prechart whose instances include the
 * listener's current target.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Prechart;

final class PrechartVisitor extends AbstractVisitor {
    private InstanceMoveListener listener;

    PrechartVisitor(InstanceMoveListener listener) {
        this.listener = listener;
    }

    public final void visitPrechart(Prechart prechart) {
        if (prechart.getInstances().contains(this.listener.target)) {
            this.listener.renderer.update(prechart);
        }
    }
}
