/*
 * Callback that Query.setResult calls with the query and its new result.
 */
package com.talvitec.model.core2;

public interface QueryResultListener {
	void resultsChanged(Query query, QueryResult result);
}
