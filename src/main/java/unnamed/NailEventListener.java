package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;

/**
 * Listens for changes to a edge's nail.
 */
final class NailEventListener extends AbstractEventListener {

    /**
     * Target being listened on.
     */
    private EdgeEndpointLayout layout;

    /**
     * Initializes a nail listener.
     * 
     * @param edgeLayout a layout class for listening to modifications.
     */
    NailEventListener(EdgeEndpointLayout edgeLayout) {
        this.layout = edgeLayout;
    }

    /**
     * Invoked when a property is changed.
     * 
     * @param p modified property.
     * @param key key with which the property was broadcast (redundant).
     * @param oldValue old value associated with the property (redundant).
     * @param newValue new value associated with the property (redundant).
     */
    public final void propertyChanged
        (Property p, String key, Object oldValue, Object newValue) {
        /* p must be one of the x or y properties of a nail */
        Element e = p.getParent().getParent();
        // Two getParent steps go from the property to the nail and then to the edge, which is the
        // element updated.
        this.layout.update(e);
    }

    /**
     * Invoked when a nail is inserted into edge.
     * 
     * @param parent edge being changed.
     * @param child inserted nail.
     */
    public final void afterInsertion(Node parent, Node child) {
        // A nail insertion updates the parent edge once the nail is in place.
        this.layout.update(parent);
    }

    /**
     * Invoked when a nail is removed from edge.
     * 
     * @param parent edge being changed.
     * @param child removed nail.
     */
    public final void afterRemoval(Node parent, Node child) {
        // A nail removal updates the parent edge after the nail is gone, so the layout sees the
        // shorter list.
        this.layout.update(parent);
    }

}
