/*
 * Passes changes to a label's x, y, errors or find-match sub-properties to the label renderer as
 * an update of the label that owns them.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class ChildPropertyListener extends AbstractEventListener {
    private PropertyLabelRenderer owner;
    ChildPropertyListener(PropertyLabelRenderer _owner) {
        owner = _owner;
    }

    @Override
    public final void propertyChanged(Property src, String name, Object o1, Object o2) {
        owner.update(src.getParent());
    }
}
