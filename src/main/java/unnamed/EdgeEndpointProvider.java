/*
 * Gives the layout an edge's two endpoints. The source is passed on unchanged; the target is the
 * edge's first node when it has one, and otherwise its target.
 */
package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

public final class EdgeEndpointProvider extends EdgeEndpointLayout {

    protected final Element getSourceElement(Edge edge) {
        return edge.getSource();
    }

    protected final Element getTargetElement(Edge edge) {
        Node node;
        
        if ((node = edge.getFirst()) == null)
            return edge.getTarget();
        
        return node;
    }

}
