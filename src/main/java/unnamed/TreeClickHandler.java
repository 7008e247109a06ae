/*
 * Toggles a data series on a mouse click landing on the check box part of its tree row, then tells
 * the tree model the node changed.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

final class TreeClickHandler extends MouseAdapter {
    private PlotComposer owner;

    TreeClickHandler(PlotComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        TreePath path;
        // Null when the click is below or beside all rows.
        if ((path = owner.tree.getPathForLocation(event.getX(), event.getY())) != null) {
            Object node;
            if ((node = path.getLastPathComponent()) instanceof DataSeriesNode) {
                // The check box is taken as a square as wide as the row is high, e.g. a row at x
                // 40 with height 18 reacts to clicks at x 40 to 57.
                Rectangle bounds = owner.tree.getPathBounds(path);
                // only clicks on the check box area at the start of the row toggle the series
                if (event.getX() >= bounds.x && event.getX() - bounds.x < bounds.height) {
                    DataSeriesNode seriesNode;
                    (seriesNode = (DataSeriesNode) node).setAdded(!seriesNode.added);
                    // Makes the tree repaint the row so the check box shows the new state.
                    owner.treeModel.nodeChanged(seriesNode);
                }
            }
        }
    }
}
