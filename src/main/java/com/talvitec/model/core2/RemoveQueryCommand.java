/*
 * Undoable removal of the query at an index, done through QueryList so that its listeners hear of
 * it.
 */
package com.talvitec.model.core2;

public class RemoveQueryCommand extends Command {
	private final QueryList queries;
	private final int index;
	private Query query;

	public RemoveQueryCommand(QueryList queries, int index) {
		this.queries = queries;
		this.index = index;
	}

	@Override
	public void execute() {
		// Kept so undo can reinsert the same query object at the same index.
		query = queries.get(index);
		queries.remove(index);
	}

	@Override
	public void undo() {
		queries.insert(query, index);
	}

	@Override
	public Element getModifiedElement() {
		return query;
	}
}
