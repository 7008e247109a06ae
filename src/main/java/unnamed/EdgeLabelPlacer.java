package unnamed;

import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Node;

import java.awt.Point;

/**
 * Computes an edge label position from the edge's segments (source node, each nail,
 * target node), not just from the source location.
 *
 * <p>Kind offsets: select {@code -3*LEVEL} ({@code -2*LEVEL} from a branch point),
 * guard {@code -2*LEVEL} (0 from a branch point), synchronisation {@code -1*LEVEL},
 * probability {@code +1*LEVEL} from a branch point (otherwise 0), any other kind 0.
 */
final class EdgeLabelPlacer {

    private static final int HORIZONTAL_GAP = 60;
    private static final int VERTICAL_GAP = 40;

    static Point labelPosition(Edge edge, String kind) {
        NailSegment horizontalGap = null;
        NailSegment verticalGap = null;
        NailSegment longest = null;
        int maxDistSq = 0;
        Node p = edge.getSource();
        // The first segment runs to the first nail, or straight to the target when the edge has no
        // nails.
        Node end = edge.getNails() != null ? edge.getNails() : edge.getTarget();
        while (true) {
            NailSegment f = new NailSegment(p, end);
            // Only the first segment more than 60 wide is kept, even if a later one is wider.
            if (horizontalGap == null && Math.abs(f.dx()) > HORIZONTAL_GAP) {
                horizontalGap = f;
            }
            if (verticalGap == null && Math.abs(f.dy()) > VERTICAL_GAP) {
                verticalGap = f;
            }
            int distSq = f.dx() * f.dx() + f.dy() * f.dy();
            if (distSq > maxDistSq) {
                maxDistSq = distSq;
                longest = f;
            }
            // The loop stops after the segment that ends at the target, compared by identity.
            if (end == edge.getTarget()) break;
            p = end;
            // Nails form a chain through getNext. The nail whose next is null is joined to the
            // target.
            end = p.getNext() != null ? p.getNext() : edge.getTarget();
        }

        // Prefer the first wide segment, then the first tall one, else the longest.
        Point location;
        if (horizontalGap != null) {
            // Places the label 18 to the right of the segment's left end, at mid height. For
            // example, (100,50)-(200,70) gives (118,60) before the kind offset.
            location = new Point(
                    Math.min(horizontalGap.start.getX(), horizontalGap.end.getX()) + 18,
                    (horizontalGap.start.getY() + horizontalGap.end.getY()) / 2);
        } else if (verticalGap != null) {
            location = new Point(
                    (verticalGap.start.getX() + verticalGap.end.getX()) / 2,
                    (verticalGap.start.getY() + verticalGap.end.getY()) / 2);
        } else {
            // This only happens when every segment has zero length, because distSq must be
            // strictly greater than 0 to be recorded. The label then falls back to the source
            // position.
            if (longest == null) {
                longest = new NailSegment(edge.getSource(), edge.getSource());
            }
            location = new Point(
                    Math.min(longest.start.getX(), longest.end.getX()) + 12,
                    (longest.start.getY() + longest.end.getY()) / 2 + 12);
        }

        boolean atBranch = edge.getSource() instanceof BranchPoint;
        // The kind is matched exactly. An unknown or misspelt kind gets offset 0.
        int yOffset = switch (kind) {
            case "select" -> atBranch ? -2 * CommonConstants.LEVEL : -3 * CommonConstants.LEVEL;
            case "guard" -> atBranch ? 0 : -2 * CommonConstants.LEVEL;
            case "synchronisation" -> -CommonConstants.LEVEL;
            case "probability" -> atBranch ? CommonConstants.LEVEL : 0;
            default -> 0;
        };
        // The offset is applied to the chosen point in place.
        location.translate(0, yOffset);
        return location;
    }
}
