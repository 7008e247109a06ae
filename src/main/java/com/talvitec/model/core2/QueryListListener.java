/*
 * Callbacks QueryList fires after a query is inserted or removed at an index.
 */
package com.talvitec.model.core2;

public interface QueryListListener {
	void queryAdded(Query query, int index);

	void queryRemoved(Query query, int index);
}
