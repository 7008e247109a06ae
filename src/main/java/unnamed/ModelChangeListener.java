/*
 * Forwards model events to the renderer: insertions, removals before they happen, and any watched
 * property change on an element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

final class ModelChangeListener extends AbstractEventListener {
    private PrechartRenderer renderer;

    ModelChangeListener(PrechartRenderer renderer) {
        this.renderer = renderer;
    }

    public final void afterInsertion(Node node, Node child) {
        this.renderer.insert(child);
    }

    /**
     * The renderer is told before removal, while the child is still attached.
     */
    public final void beforeRemoval(Node node, Node child) {
        this.renderer.remove(child);
    }

    public final void propertyChanged(Property property, String key, Object oldValue, Object newValue) {
        // The whole owning element is updated, whichever key changed.
        this.renderer.update(property.getParent());
    }
}
