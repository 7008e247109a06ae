package com.talvitec.model.core2;

/**
 * An outcome of a query with its status.
 */
public class QueryValue {
	/** In this order: the GUI looks its icons and texts up by ordinal. */
	public enum Status {
		Satisfied, MaybeSatisfied, MaybeNotSatisfied, NotSatisfied, Unchecked
	}

	private Status status;

	public QueryValue(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void accept(Visitor visitor) {
		visitor.visitQueryValue(this);
	}
}
