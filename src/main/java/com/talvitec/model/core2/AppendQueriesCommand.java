/*
 * Undoable command that appends to a query list the queries another list held when the command was
 * built.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the queries of another list to the end of a query list.
 */
public class AppendQueriesCommand extends Command {
	private final QueryList target;
	private final List<Query> queries = new ArrayList<>();

	public AppendQueriesCommand(QueryList target, QueryList source) {
		this.target = target;
		// The queries are captured now, so later changes to the source list do not affect execute.
		source.getChildrenAs(Query.class).forEach(queries::add);
	}

	@Override
	public void execute() {
		for (Query q : queries) {
			// Each query is detached from its current parent before insertion; on redo it is
			// already detached.
			if (q.getParent() != null)
				q.remove();
			target.insert(q, target.size());
		}
	}

	@Override
	public void undo() {
		// Undo removes the queries from the target in reverse but does not put them back into the
		// source.
		for (int i = queries.size() - 1; i >= 0; i--)
			target.remove(target.indexOf(queries.get(i)));
	}

	@Override
	public Element getModifiedElement() {
		return target;
	}
}
