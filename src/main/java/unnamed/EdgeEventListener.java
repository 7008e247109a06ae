package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Node;

/**
 * Listens for changes to a edge.
 */
final class EdgeEventListener extends AbstractEventListener {

    /**
     * Target being listened to.
     */
    private EdgeEndpointLayout layout;

    /**
     * Initializes listener on a edge.
     * 
     * @param edgeLayout edge layout to listen on.
     */
    EdgeEventListener(EdgeEndpointLayout edgeLayout) {
        this.layout = edgeLayout;
    }

    /**
     * Invoked when an element is inserted into edge.
     * 
     * @param parent edge being changed.
     * @param child inserted element.
     */
    public final void afterInsertion(Node parent, Node child) {
        // Inserted children go straight into the layout.
        this.layout.insert(child);
    }

    /**
     * Invoked when an element is removed from edge.
     * 
     * @param parent edge being changed.
     * @param child removed element.
     */
    public final void beforeRemoval(Node parent, Node child) {
        // The child is taken out of the layout before it leaves the edge.
        this.layout.remove(child);
    }

    /**
     * Invoked when a edge source has been changed.
     * 
     * @param e edge being changed.
     * @param previous old source.
     * @param current new source.
     */
    public final void edgeSourceChanged(Edge e, AbstractLocation previous,
                                        AbstractLocation current) {
        // Changing the source or target recomputes the edge's shape.
        this.layout.update(e);
    }

    /**
     * Invoked when a edge target has been changed.
     * 
     * @param e edge being changed.
     * @param previous old target.
     * @param current new target.
     */
    public final void edgeTargetChanged(Edge e, AbstractLocation previous,
                                        AbstractLocation current) {
        this.layout.update(e);
    }

}
