/*
 * Maps a label value change onto the renderer's store: a null old value means the label appeared
 * and is inserted, a null new value removes it, and anything else updates it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class ValueChangeListener extends AbstractEventListener {
    private PropertyLabelRenderer owner;
    ValueChangeListener(PropertyLabelRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void propertyChanged(Property p, String name, Object o1, Object o2) {
        if (o1 == null) {
            owner.insert(p);
        }
        else if (o2 == null) {
            owner.remove(p);
        }
        else {
            owner.update(p);
        }
    }
}
