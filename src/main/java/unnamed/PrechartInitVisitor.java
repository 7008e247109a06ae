/*
 * Hands each prechart that a template visit reaches to the prechart renderer, so that it is
 * inserted for drawing.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Prechart;

final class PrechartInitVisitor extends AbstractVisitor {
    private PrechartRenderer owner;
    PrechartInitVisitor(PrechartRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void visitPrechart(Prechart obj) {
        owner.insert(obj);
    }
}
