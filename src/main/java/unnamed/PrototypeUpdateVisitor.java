/*
 * Updates the label of each visited element whose prototype is the given element, compared by
 * identity, leaving labels of other prototypes untouched.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;

final class PrototypeUpdateVisitor extends AbstractVisitor {
    private Element plType;
    private PropertyLabelRenderer owner;
    PrototypeUpdateVisitor(PropertyLabelRenderer _owner, Element _plType) {
        owner = _owner;
        plType = _plType;
    }

    @Override
    public final void visitElement(Element obj) {
        if ((obj.getPrototype()) == plType) {
            owner.update(obj.getLocalProperty(owner.labelPropertyName));
        }
    }
}
