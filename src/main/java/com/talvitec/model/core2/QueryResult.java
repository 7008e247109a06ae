/*
 * Carries what a verification leaves behind: the status from QueryValue, a result letter, message,
 * optional exception, timestamp, settings used, plots, traces and strategy. Constructors set only
 * status, letter and message; the rest is filled in through setters, and the optional parts are
 * handed out wrapped in Optional.
 */
package com.talvitec.model.core2;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The outcome of verifying a query. The result letter is 'T' (true), 'F' (false), 'M'/'m'
 * (maybe true/false), 'N' (not checked) or 'E' (error).
 */
public class QueryResult extends QueryValue {
	private char result;
	private String message;
	private CannotEvaluateException exception;
	private String timestamp;
	private EngineSettings settings;
	/**
	 * Final and returned as is, so callers add plots to this very list.
	 */
	private final List<DataSet2D> plots = new ArrayList<>();
	private SymbolicTrace symbolicTrace;
	private ConcreteTrace concreteTrace;
	private String strategy;

	/** Not checked. */
	public QueryResult() {
		this(Status.Unchecked, 'N', "");
	}

	/** Failed with the given message. */
	public QueryResult(String errorMessage) {
		// An error keeps the Unchecked status; only the 'E' letter tells it apart from a query not
		// yet checked.
		this(Status.Unchecked, 'E', errorMessage);
	}

	public QueryResult(Status status, char result, String message) {
		super(status);
		this.result = result;
		this.message = message;
	}

	public char getResult() {
		return result;
	}

	public String getStatusText() {
		return switch (getStatus()) {
			case Satisfied -> "satisfied";
			case MaybeSatisfied -> "maybe satisfied";
			case MaybeNotSatisfied -> "maybe not satisfied";
			case NotSatisfied -> "not satisfied";
			// Unchecked covers both cases, so the result letter decides: 'E' gives "error", any
			// other letter "not checked".
			case Unchecked -> result == 'E' ? "error" : "not checked";
		};
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CannotEvaluateException getException() {
		return exception;
	}

	public void setException(CannotEvaluateException exception) {
		this.exception = exception;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public EngineSettings getSettings() {
		return settings;
	}

	public void setSettings(EngineSettings settings) {
		this.settings = settings;
	}

	public List<DataSet2D> getPlots() {
		return plots;
	}

	/**
	 * Empty when no symbolic trace was set; the Optional makes callers handle that case.
	 */
	public Optional<SymbolicTrace> getSymbolicTrace() {
		return Optional.ofNullable(symbolicTrace);
	}

	public void setSymbolicTrace(SymbolicTrace trace) {
		symbolicTrace = trace;
	}

	public Optional<ConcreteTrace> getConcreteTrace() {
		return Optional.ofNullable(concreteTrace);
	}

	public void setConcreteTrace(ConcreteTrace trace) {
		concreteTrace = trace;
	}

	public Optional<String> getStrategy() {
		return Optional.ofNullable(strategy);
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitResults(this);
	}
}
