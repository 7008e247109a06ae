/*
 * Aborts the owning transition tool after any removal reported to it, whatever the parent and
 * child are.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;

final class TransitionCancelListener extends AbstractEventListener {

    private SelectTransitionTool tool;

    TransitionCancelListener(SelectTransitionTool t) {
        tool = t;
    }

    @Override
    public final void afterRemoval(Node parent, Node child) {
        tool.abort();
    }
}
