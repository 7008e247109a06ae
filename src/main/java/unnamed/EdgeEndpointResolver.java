/*
 * Chooses the elements an edge's two ends are laid out against: the source side takes the edge's
 * target, or getLast without one, and the target side takes getLast, or the source when that is
 * null.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

public final class EdgeEndpointResolver extends EdgeEndpointLayout {
    public EdgeEndpointResolver() {
    }

    @Override
    protected final Element getSourceElement(Edge e) {
        AbstractLocation target;
        return (target = e.getTarget()) == null ? e.getLast() : target;
    }

    @Override
    protected final Element getTargetElement(Edge e) {
        Node last;
        return (last = e.getLast()) == null ? e.getSource() : last;
    }
}
