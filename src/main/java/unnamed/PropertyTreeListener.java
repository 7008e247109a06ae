/*
 * Turns a property change into a nodes-changed event for the element that owns the property. The
 * element is found among its own parent's tree children, and the event path runs from that parent.
 * No event is fired when the element is not among those children.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

final class PropertyTreeListener extends AbstractEventListener
{
    private TraceTreeModel treeModel;

    PropertyTreeListener(TraceTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public final void propertyChanged(Property property, String oldValue, Object oldSubValue, Object newValue) {
        Element parent = property.getParent();
        Element grandParent = parent.getParent();
        Object[] children = new Object[]{parent};
        int[] index = new int[]{ treeModel.getIndexOfChild(grandParent, parent) };
        // getIndexOfChild returns -1 when the element is not in the parent's tree-children list.
        if (index[0]!=-1) {
            TreeModelEvent event = new TreeModelEvent(this, new TreePath(grandParent), index, children);
            treeModel.fireNodesChanged(event);
        }
    }
}
