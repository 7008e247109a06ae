/*
 * Visitor that passes each branch point met while walking a template to the owning renderer's
 * update method, which acts only on entries already stored.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;

final class BranchPointRemoveVisitor extends AbstractVisitor {
    private BranchPointRenderer owner;

    BranchPointRemoveVisitor(BranchPointRenderer owner) {
        this.owner = owner;
    }

    public final void visitBranchPoint(BranchPoint b) {
        owner.update(b);
    }
}
