/*
 * Hands each nail a visit reaches to the nail renderer for removal when a node leaves an edge
 * element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Nail;

final class NailRemoveVisitor extends AbstractVisitor {
    private NailRenderer owner;
    NailRemoveVisitor(NailRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitNail(Nail obj) {
        owner.remove(obj);
    }
}
