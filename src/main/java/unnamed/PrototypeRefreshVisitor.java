/*
 * Inserts the label of each visited element whose prototype is the given element, compared by
 * identity, so only instances of that one prototype get labels here.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;

final class PrototypeRefreshVisitor extends AbstractVisitor {
    private Element plType;
    private PropertyLabelRenderer owner;
    PrototypeRefreshVisitor(PropertyLabelRenderer _owner, Element _plType) {
        owner = _owner;
        plType = _plType;
    }

    @Override
    public final void visitElement(Element obj) {
        if ((obj.getPrototype()) == plType) {
            owner.insert(obj.getLocalProperty(owner.labelPropertyName));
        }
    }
}
