/*
 * Keeps queries as the linked children of a node and finds them by index by walking that chain
 * from getFirst. insert and remove change the chain and then tell every list listener the query
 * and its index, and changed bumps a version counter. The list owns a CommandManager, and a clone
 * gets a fresh one.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of a document, in order. It has its own undo manager and version counter.
 */
public class QueryList extends Node {
	private List<QueryListListener> queryListListeners = new ArrayList<>();
	private int version;

	public QueryList() {
		super(null);
		setCommandManager(new CommandManager());
	}

	/**
	 * Follows index links from the first query, so index must lie within 0 to size minus one.
	 */
	public Query get(int index) {
		Node n = getFirst();
		for (int i = 0; i < index; i++)
			n = n.getNext();
		return (Query) n;
	}

	public int size() {
		int size = 0;
		for (Node n = getFirst(); n != null; n = n.getNext())
			size++;
		return size;
	}

	public boolean isEmpty() {
		return getFirst() == null;
	}

	/** True when no query has a formula or comment. */
	public boolean isBlank() {
		for (Query q : getChildrenAs(Query.class))
			if (!q.getFormula().isBlank() || !q.getComment().isBlank())
				return false;
		return true;
	}

	public int indexOf(Query query) {
		int i = 0;
		for (Node n = getFirst(); n != null; n = n.getNext(), i++)
			if (n == query)
				return i;
		return -1;
	}

	public void insert(Query query, int index) {
		// Index 0 passes null, which puts the query first; index 2 inserts after get(1), so the
		// query ends up at index 2.
		insert(query, index == 0 ? null : get(index - 1));
		for (QueryListListener l : queryListListeners.toArray(new QueryListListener[0]))
			l.queryAdded(query, index);
	}

	public void remove(int index) {
		// Fetched before removal, since afterwards the index no longer finds it and listeners need
		// the query.
		Query query = get(index);
		query.remove();
		for (QueryListListener l : queryListListeners.toArray(new QueryListListener[0]))
			l.queryRemoved(query, index);
	}

	public void addQueryListListener(QueryListListener listener) {
		queryListListeners.add(listener);
	}

	public void removeQueryListListener(QueryListListener listener) {
		queryListListeners.remove(listener);
	}

	public int getVersion() {
		return version;
	}

	@Override
	protected void changed() {
		// Each change adds one, so a caller can compare versions to see whether the list changed
		// since it last looked.
		version++;
	}

	@Override
	protected String getTag() {
		return "queries";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		QueryList c = (QueryList) super.clone();
		c.queryListListeners = new ArrayList<>();
		c.setCommandManager(new CommandManager());
		return c;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitQueries(this);
	}
}
