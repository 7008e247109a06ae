/*
 * Asks the prechart renderer to update each prechart that a visit reaches, so its drawn state
 * follows the model.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Prechart;

final class PrechartRefreshVisitor extends AbstractVisitor {
    private PrechartRenderer owner;
    PrechartRefreshVisitor(PrechartRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitPrechart(Prechart obj) {
        owner.update(obj);
    }
}
