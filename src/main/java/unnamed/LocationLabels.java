package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyWithPositionCommand;

import java.awt.Point;

/**
 * Places location labels clear of the location node: name, invariant and exponential rate each in their own
 * row underneath the node.
 */
final class LocationLabels {

    /**
     * Sets a label on a location and positions it in the label's row below the location.
     */
    static void setLabelWithPosition(Location location, String aspect, String value) {
        // Set first so getProperty below finds the label to position; an unknown aspect throws
        // only after the value is stored.
        location.setProperty(aspect, value);
        Point position = labelOffset(location.getX(), location.getY(), aspect);
        Property property = location.getProperty(aspect);
        property.setProperty("x", position.x);
        property.setProperty("y", position.y);
    }

    /**
     * Builds a command that sets a label and places it in the label's row below the given node position.
     */
    static Command labelCommand(Location location, String aspect, String value, int nodeX, int nodeY) {
        // The offset comes from nodeX and nodeY, not the location's stored coordinates.
        Point position = labelOffset(nodeX, nodeY, aspect);
        return new SetPropertyWithPositionCommand(location, aspect, value, position.x, position.y);
    }

    /**
     * Where each kind of label goes: one row per kind under the node, so the labels stack in their own rows
     * rather than overlapping.
     */
    private static Point labelOffset(int x, int y, String aspect) {
        int row = switch (aspect) {
            case "name" -> 1;
            case "invariant" -> 2;
            case "exponentialrate" -> 3;
            default -> throw new IllegalArgumentException("not a location label: " + aspect);
        };
        // Rows are 15 apart and shifted 5 left: a node at (100, 200) puts name at (95, 215),
        // invariant at (95, 230), rate at (95, 245).
        return new Point(x - 5, y + row * 15);
    }
}
