/*
 * Presents the TraceTreeModel element tree reduced to elements that own error matches or have a
 * descendant that does. Each element's matches are appended as leaf children after its visible
 * element children. updateExtraNodes replaces the match map and reports a whole-tree change. Inner
 * model events reach this model's listeners through TreeModelForwarder. Children are recomputed on
 * every query, so indices match only while the map is unchanged.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class FilteredTreeModel implements TreeModel {
	private EventListenerList listeners = new EventListenerList();
	private Map<Element, List<ErrorMatch>> extraNodes = new HashMap<Element, List<ErrorMatch>>();
	private TraceTreeModel documentTreeModel;

	public FilteredTreeModel(ObservableRepository<Document> documents, ObservableValue<Element> selectedElement){
		super();
		this.documentTreeModel = new TraceTreeModel(documents, selectedElement);
		this.documentTreeModel.addTreeModelListener(new TreeModelForwarder(this));
	}

	/**
	 * Collects ancestors from the owner up to the root, or to the first parentless element, then
	 * adds them in reverse and ends with the match. For example, owner B under A under root R
	 * gives [R, A, B, match].
	 */
	public final TreePath getPath(ErrorMatch errorMatch){
		Element element = errorMatch.getOwnerElement();
		List<Element> elementList = new ArrayList<Element>();

		while(element != this.getRoot() && element.getParent() != null){
			elementList.add(element);
			element = element.getParent();
		}

		TreePath path = new TreePath(this.getRoot());

		for(int i = elementList.size() - 1; i >= 0; --i){
			path = path.pathByAddingChild(elementList.get(i));
		}

		path = path.pathByAddingChild(errorMatch);
		return path;
	}

	/**
	 * Groups matches by owner element; an empty list leaves the root with no children.
	 */
	public final Map<Element, List<ErrorMatch>> updateExtraNodes(List<ErrorMatch> errorMatchList){
		this.extraNodes.clear();
		Iterator<ErrorMatch> iterator = errorMatchList.iterator();

		while(iterator.hasNext()){
			ErrorMatch match;
			Element owner = (match = iterator.next()).getOwnerElement();
			this.extraNodes.putIfAbsent(owner, new ArrayList<ErrorMatch>());
			this.extraNodes.get(owner).add(match);
		}

		this.fireEvent(TreeModelListener::treeStructureChanged, new TreeModelEvent(this, new TreePath(this.getRoot())));
		return this.extraNodes;
	}

	public final Object getRoot(){
		return this.documentTreeModel.getRoot();
	}

	/**
	 * Non-element nodes, such as error matches, have no children and so are leaves.
	 */
	private List childrenOf(Object parent){
		if(parent instanceof Element){
			List children = new ArrayList();

			for (Element element : this.documentTreeModel.getChildrenOf(parent)) {
				if (this.isVisible(element)) {
					children.add(element);
				}
			}

			List<ErrorMatch> list;
			if((list = this.extraNodes.get(parent)) != null){
				children.addAll(list);
			}

			return children;
		} else{
			return Collections.emptyList();
		}
	}

	/**
	 * An element is visible when it owns matches or any descendant does; the check recurses
	 * through the whole subtree.
	 */
	private boolean isVisible(Element element){
		if(this.extraNodes.containsKey(element)){
			return true;
		} else{
			return this.documentTreeModel.getChildrenOf(element).stream().anyMatch((element2) -> {
                return this.isVisible(element2);
            });
		}
	}

	public final Object getChild(Object parent, int index){
		return this.childrenOf(parent).get(index);
	}

	public final int getChildCount(Object parent){
		return this.childrenOf(parent).size();
	}

	public final boolean isLeaf(Object node){
		return this.childrenOf(node).size() == 0 ? true : false;
	}

	public final void valueForPathChanged(TreePath path, Object newValue){
	}

	public final int getIndexOfChild(Object parent, Object child){
		return this.childrenOf(parent).indexOf(child);
	}

	public final void addTreeModelListener(TreeModelListener listener){
		this.listeners.add(TreeModelListener.class, listener);
	}

	public final void removeTreeModelListener(TreeModelListener listener){
		this.listeners.remove(TreeModelListener.class, listener);
	}

	final void fireEvent(BiConsumer<TreeModelListener, TreeModelEvent> consumer, TreeModelEvent event){
		Object[] listenerList = this.listeners.getListenerList();

		// EventListenerList stores class and listener in pairs, so the walk steps by two from the
		// end and notifies the most recently added listener first.
		for(int i = listenerList.length - 2; i >= 0; i -= 2){
			if(listenerList[i] == TreeModelListener.class){
				consumer.accept((TreeModelListener) listenerList[i + 1], event);
			}
		}
	}
}
