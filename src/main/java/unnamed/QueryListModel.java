/*
 * Adapts a QueryList to a Swing list model. Size and elements are read straight from the list, and
 * a QueryListModelListener registered in the constructor turns additions and removals into Swing
 * interval events. That registration lasts until detachListener is called. Other listeners can be
 * attached to the same list through addQueryListener.
 */
package unnamed;

import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryListListener;

import javax.swing.AbstractListModel;

/**
 * A swing list model that exposes the queries of a query model.
 */
public final class QueryListModel extends AbstractListModel {
	public final QueryList queries;
	private final QueryListModelListener listener = new QueryListModelListener(this);

	public QueryListModel(QueryList queries) {
		this.queries = queries;
		queries.addQueryListListener(this.listener);
	}

	public final void addQueryListener(QueryListListener l) {
		this.queries.addQueryListListener(l);
	}

	public final void removeQueryListener(QueryListListener l) {
		this.queries.removeQueryListListener(l);
	}

	@Override
	public final Object getElementAt(int index) {
		return this.queries.get(index);
	}

	/**
	 * Lets callers report an in-place change of one query, as a one-element interval.
	 */
	public final void notifyElementChanged(int index) {
		fireContentsChanged(this, index, index);
	}

	// Redeclared so that the listener in this package may fire them
	@Override
	protected void fireIntervalAdded(Object source, int index0, int index1) {
		super.fireIntervalAdded(source, index0, index1);
	}

	@Override
	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		super.fireIntervalRemoved(source, index0, index1);
	}

	@Override
	public final int getSize() {
		return this.queries.size();
	}

	public final void ensureNonEmpty() {
		if (this.queries.isEmpty()) {
			// Guarantees at least one entry by inserting a newly constructed Query at the front of
			// an empty list.
			this.queries.insert(new Query(), 0);
		}
	}

	/**
	 * Removes all queries.
	 */
	public final void removeAllQueries() {
		for (Query q : queries.getChildrenAs(Query.class)) {
			// The position is looked up for each query because every removal shifts the ones after
			// it.
			int pos = queries.indexOf(q);
			queries.remove(pos);
		}
	}

	public final void detachListener() {
		this.queries.removeQueryListListener(this.listener);
	}
}
