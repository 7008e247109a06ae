/*
 * Declares the operations of a grid-based node arrangement: locking, selecting all or none, moving
 * a node to a column and row or by an offset, and reporting the grid's size and its x and y
 * positions.
 */
package unnamed;

import com.talvitec.model.core2.Node;

import java.util.ArrayList;

public interface SelectionModel {

    public abstract void setLocked(boolean locked);
    
    public abstract void selectAll();

    public abstract void clearSelection();

    public abstract void moveNode(Node node, int column, int row);
    
    public abstract void moveNodeBy(Node node, int offset);

    public abstract int getColumnCount();

    public abstract int getRowCount();

    public abstract ArrayList<Integer> getXPositions();

    public abstract ArrayList<Integer> getYPositions();

}
