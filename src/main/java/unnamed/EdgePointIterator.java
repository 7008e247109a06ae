package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Node;

import java.awt.geom.Point2D;

/**
 * Iterates over the points of an edge.
 */
public final class EdgePointIterator {

    /**
     * The edge being iterated over.
     */
    private Edge edge;

    /**
     * The next nail to be returned.
     */
    private Node nextNail;

    /**
     * The next point to be returned.
     */
    private Point2D currentPoint;

    /**
     * If the end of the edge has been reached.
     */
    private boolean targetReached;

    /**
     * Moves the current point a given distance towards point p2.
     */
    private void moveTowards(Point2D p2, int pixels) {
        // The point moves exactly the given number of pixels, even past p2. Coincident points
        // leave it unchanged, which avoids division by zero. Example: from (0,0) towards (30,40),
        // d = 50, and 13 pixels lands on (7.8, 10.4).
        double dx = p2.getX() - this.currentPoint.getX();
        double dy = p2.getY() - this.currentPoint.getY();
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d > 0) {
            double f = pixels / d;
            this.currentPoint = new Point2D.Double
                (this.currentPoint.getX() + f * dx, this.currentPoint.getY() + f * dy);
        }
    }

    /**
     * Moves the current point towards p2 by a distance that depends on the
     * kind of location l.
     */
    private void moveTowardsLocation(Point2D p2, AbstractLocation l) {
        // The point ends 6 pixels from a branch point's centre and 13 from any other location's.
        if (l instanceof BranchPoint)
            moveTowards(p2, 6);
        else
            moveTowards(p2, 13);
    }

    /**
     * Initializes iterator.
     */
    public final void setEdge(Edge e) {
        AbstractLocation n1 = e.getSource();
        AbstractLocation n2 = e.getTarget();
        this.edge = e;
        // Starts at the source centre, then moves towards the first nail, or towards the target if
        // there are no nails.
        this.currentPoint = new Point2D.Float(n1.getX(), n1.getY());
        this.nextNail = e.getFirst();
        // With neither a nail nor a target, hasNext is false from the start.
        if (this.nextNail != null)
            moveTowardsLocation(new Point2D.Float(this.nextNail.getX(),
                                                  this.nextNail.getY()), n1);
        else if (n2 != null)
            moveTowardsLocation(new Point2D.Float(n2.getX(),
                                                  n2.getY()), n1);
        else
            /* Unconnected*/
            this.currentPoint = null;
        this.targetReached = false;
    }

    public final boolean hasNext() {
        return this.currentPoint != null;
    }

    /**
     * Returns the next point on the edge.
     */
    public final Point2D next() {
        // Returns the current point and prepares the next one: nails in order, then the target,
        // then null, which ends the iteration.
        Point2D p = this.currentPoint;
        AbstractLocation l;
        if (this.nextNail != null) {
            this.currentPoint =
                new Point2D.Float(this.nextNail.getX(), this.nextNail.getY());
            this.nextNail = this.nextNail.getNext();
        } else if (!this.targetReached) {
            this.targetReached = true;
            if ((l = this.edge.getTarget()) != null) {
                this.currentPoint = new Point2D.Float(l.getX(), l.getY());
                // The target point is pulled from its centre towards the previous point.
                moveTowardsLocation(p, l);
            } else
                this.currentPoint = null;
        } else
            this.currentPoint = null;
        return p;
    }
    
}
