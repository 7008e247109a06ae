package unnamed;

import com.talvitec.model.core2.Query;

/** The outcome of one test-generation query: the trace collected for it, or why there is none. */
final class QueryOutcome {
	/** The trace and its coverage; null when the query gave no trace. */
	final TraceCollector trace;
	/** The list entry of an outcome with a trace: its collector. */
	final Object message;
	/** The list entry of an outcome without trace: the query and the reason. */
	final String successMessage;
	/** The test code written from the trace. */
	String code;

	QueryOutcome(Query query, TraceCollector trace) {
		this.trace = trace;
		this.message = trace;
		this.successMessage = null;
	}

	QueryOutcome(Query query, String message) {
		this.trace = null;
		this.message = null;
		final String comment = query.getComment();
		this.successMessage = (comment == null || comment.isEmpty() ? query.getFormula() : comment) + ": " + message;
	}

	final boolean isSuccessful() {
		return trace != null;
	}
}
