/*
 * Visitor that hands each branch point met while walking a template to the owning renderer's
 * insert method, so it gets a store entry.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.BranchPoint;

final class BranchPointInsertVisitor extends AbstractVisitor {
    private BranchPointRenderer owner;

    BranchPointInsertVisitor(BranchPointRenderer owner) {
        this.owner = owner;
    }

    public final void visitBranchPoint(BranchPoint b) {
        owner.insert(b);
    }
}
