/*
 * Re-renders every prechart that contains the element whose watched property changed.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

final class InstanceMoveListener extends AbstractEventListener {
    protected Element target;
    private PrechartVisitor prechartVisitor = new PrechartVisitor(this);
    final PrechartRenderer renderer;

    InstanceMoveListener(PrechartRenderer renderer) {
        this.renderer = renderer;
    }

    public final void propertyChanged(Property property, String key, Object oldValue, Object newValue) {
        // The changed element is stored in a field because the single reused PrechartVisitor reads
        // it from here while walking the template.
        this.target = property.getParent();
        this.target.getTemplate().acceptSafe(this.prechartVisitor);
    }
}
