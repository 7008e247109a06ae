package com.talvitec.model.core2;

/**
 * The outcome a query is expected to have.
 */
public class QueryExpected extends QueryValue {
	public QueryExpected(Status status) {
		super(status);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitExpect(this);
	}
}
