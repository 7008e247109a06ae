/*
 * Swing tree model whose root is the repository's current document. Each node's children are read
 * from the "#tree.children" list that TreeChildrenBuilder stores on it. Listeners placed on the
 * prototype's labelled elements call back into reload or fireNodesChanged. When the repository
 * swaps documents, listeners leave the old prototype, are attached to the new one, and the tree is
 * rebuilt. Tree listeners are kept in an EventListenerList and notified newest first.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.plugin.Repository.ChangeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class TraceTreeModel implements TreeModel 
{
    private final EventListenerList listeners = new EventListenerList();
    /**
     * The repository whose current document is both the tree root and the document reloaded on
     * edits.
     */
    final ObservableRepository<Document> documents;
    /**
     * The selected element, which ElementChangeListener saves and restores around a reload.
     */
    final ObservableValue<Element> elements;
    private ListenerAttacher prototypeListener = new ListenerAttacher(this);
    private ListenerDetacher prototypeUnlistener = new ListenerDetacher(this);
    final ElementChangeListener elementListener = new ElementChangeListener(this);
    final PropertyTreeListener propertyListener = new PropertyTreeListener(this);

    /**
     * Rebuilds every children list of the document, then announces a structure change from the
     * root so views reread the whole tree; doc must not be null.
     */
    final  void reload(Document doc) {
        doc.acceptSafe( new TreeChildrenBuilder() );
        TreeModelEvent e = new TreeModelEvent(this, new TreePath(getRoot()));
        fireTreeEvent(TreeModelListener::treeStructureChanged, e);
    }

    /**
     * doc is the document being left: listeners are detached from its prototype, then attached to
     * whatever the repository now holds, and that document is reloaded.
     */
    private void setDocument(Document doc) {
        if (doc != null)
            doc.getPrototype().acceptSafe(prototypeUnlistener);
        doc = documents.get();
        if (doc != null) {
            doc.getPrototype().acceptSafe(prototypeListener);
            reload(doc);
        }
    }
    
    @Override
    public final Object getRoot() { //implements TreeModel
        return documents.get();
    }

    /**
     * The node must be an Element; without a stored list it gets an empty list, so nodes the
     * builder never reached are leaves.
     */
    public static List<Element> getChildrenOf(Object treeNode) {
        @SuppressWarnings("unchecked")
        ArrayList<Element> children = (ArrayList<Element>) ((Element) treeNode).getPropertyValue("#tree.children");
        return children == null ? Collections.emptyList() : children;
    }
    
    @Override
    public final boolean isLeaf(Object node) { //implements TreeModel
        return getChildrenOf(node).isEmpty();
    }

    @Override
    public final int getChildCount(Object parent) { //implements TreeModel
        return getChildrenOf(parent).size();
    }

    @Override
    public final Object getChild(Object parent, int index) { //implements TreeModel
        return getChildrenOf(parent).get(index);
    }

    @Override
    public final int getIndexOfChild(Object parent, Object child) { //implements TreeModel
        // Gives -1 for a node that is not a child, which PropertyTreeListener uses to skip events.
        return getChildrenOf(parent).indexOf(child);
    }

    @Override
    public final void valueForPathChanged(TreePath path, Object newValue) { //implements TreeModel
        Object node = path.getLastPathComponent();
        // Only templates can be renamed in the tree; edits on other nodes are ignored.
        if (node instanceof AbstractTemplate) {
            Element template = (Element)node;
            template.setProperty("name", newValue.toString());
        }
    }

    @Override
    public final void addTreeModelListener(TreeModelListener l) { //implements TreeModel
        listeners.add(TreeModelListener.class, l);
    }

    @Override
    public final void removeTreeModelListener(TreeModelListener l) { //implements TreeModel
        listeners.remove(TreeModelListener.class, l);
    }

    final void fireNodesChanged(TreeModelEvent e) {
        fireTreeEvent(TreeModelListener::treeNodesChanged, e);
    }

    private void fireTreeEvent(BiConsumer<TreeModelListener, TreeModelEvent> call, TreeModelEvent e) {
        Object[] listeners = this.listeners.getListenerList();
        // The list holds class/listener pairs, so it steps by two from the end, notifying the
        // latest-added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class)
                call.accept((TreeModelListener) listeners[i + 1], e);
        }
    }

    public TraceTreeModel(ObservableRepository<Document> documents, ObservableValue<Element> selection) {
        this.documents = documents;
        this.elements = selection;
        this.documents.addListener(e -> {
            // Updates within the same document are ignored; other changes pass the old document,
            // or the new one when there is no old value.
            if (ChangeType.UPDATED.name().equals(e.getPropertyName())) return;
            Document doc = (Document) e.getOldValue();
            if (doc == null) doc = (Document) e.getNewValue(); 
            setDocument(doc);
       });
        // Called with null so the constructor only attaches to and loads the current document.
        setDocument(null);
    }

}
