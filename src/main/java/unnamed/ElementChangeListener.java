/*
 * Keeps the trace tree in step with structural edits. Each insertion, removal or move rebuilds the
 * tree children of the repository's current document and fires a structure change. Only insertion
 * saves the selected element first and puts it back after the reload.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;

final class ElementChangeListener extends AbstractEventListener
{
    private TraceTreeModel treeModel;

    ElementChangeListener(TraceTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public final void afterInsertion(Node parent, Node child) {
        // Remember the selected element
        Element currentElement = treeModel.elements.value;
        // Update model
        treeModel.reload(treeModel.documents.get());
        // Restore the selection
        treeModel.elements.setValue(currentElement);
    }
    
    public final void afterRemoval(Node parent, Node child) {
        treeModel.reload(treeModel.documents.get());
    }
    
    public final void afterMove(Node parent, Node child) {
        treeModel.reload(treeModel.documents.get());
    }
}
