/*
 * Hands each nail a visit reaches to the nail renderer for insertion, on template attach and on
 * edge insertion.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Nail;

final class NailInitVisitor extends AbstractVisitor {
    private NailRenderer owner;
    NailInitVisitor(NailRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitNail(Nail obj) {
        owner.insert(obj);
    }
}
