/*
 * Keeps the nail renderer matched to the model. A change to a nail property such as x or y updates
 * the nail that owns it, and inserted or removed nodes are added or dropped. The nodes are cast to
 * Nail, so this listener belongs only on containers of nails.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class NailChangeListener extends AbstractEventListener {
    private NailRenderer owner;
    NailChangeListener(NailRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void propertyChanged(Property src, String name, Object o1, Object o2) {
        Element refs = src.getParent();
        owner.update(refs);
    }

    @Override
    public final void afterInsertion(Node parent, Node n) {
        owner.insert((Nail)n);
    }

    @Override
    public final void beforeRemoval(Node parent, Node n) {
        owner.remove((Nail) n);
    }
}
