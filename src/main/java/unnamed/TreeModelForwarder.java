/*
 * Passes events from the inner tree model to FilteredTreeModel's listeners. Structure changes
 * always pass. Node changes pass only when every child index is below the number of children in
 * the event. Insertions and removals are not passed on.
 */
package unnamed;

import java.util.Arrays;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeModelForwarder implements TreeModelListener {
	private FilteredTreeModel filteredTreeModel;

	TreeModelForwarder(FilteredTreeModel filteredTreeModel){
		this.filteredTreeModel = filteredTreeModel;
	}

	public final void treeNodesChanged(TreeModelEvent event){
		if(Arrays.stream(event.getChildIndices()).allMatch((index) -> {
            return index < ((Object[]) event.getChildren()).length;
        })){
			this.filteredTreeModel.fireEvent(TreeModelListener::treeNodesChanged, event);
		}
	}

	public final void treeNodesInserted(TreeModelEvent event){
	}

	public final void treeNodesRemoved(TreeModelEvent event){
	}

	public final void treeStructureChanged(TreeModelEvent event){
		this.filteredTreeModel.fireEvent(TreeModelListener::treeStructureChanged, event);
	}
}
