package com.talvitec.model.core2;

/**
 * Inserts a new blank query at an index of a query list.
 */
public class InsertQueryCommand extends Command {
	private final QueryList queries;
	private final int index;
	private Query query;

	public InsertQueryCommand(QueryList queries, int index) {
		this.queries = queries;
		this.index = index;
	}

	@Override
	public void execute() {
		if (query == null)
			query = new Query();
		queries.insert(query, index);
	}

	@Override
	public void undo() {
		queries.remove(index);
	}

	public Query getAddedQuery() {
		return query;
	}

	@Override
	public Element getModifiedElement() {
		return query;
	}
}
