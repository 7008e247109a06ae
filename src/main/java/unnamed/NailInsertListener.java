/*
 * When a node is inserted into the watched edge element, or is about to leave it, walks it with
 * the owner's visitors so that the nails it holds are inserted or removed.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;

final class NailInsertListener extends AbstractEventListener {
    private NailRenderer owner;
    NailInsertListener(NailRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void afterInsertion(Node parent, Node n) {
        n.acceptSafe(owner.addVisitor);
    }

    @Override
    public final void beforeRemoval(Node parent, Node n) {
        n.acceptSafe(owner.removeVisitor);
    }

}
