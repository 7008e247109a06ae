/*
 * Asks the nail renderer to update each nail a visit reaches; this runs when a template is
 * detached.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Nail;

final class NailRefreshVisitor extends AbstractVisitor {
    private NailRenderer owner;
    NailRefreshVisitor(NailRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitNail(Nail obj) {
        owner.update(obj);
    }
}
