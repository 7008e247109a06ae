/*
 * Holds one query as its "formula" and "comment" properties plus an optional "settings" property,
 * and keeps the latest QueryResult outside the property tree. setResult replaces that result and
 * tells each registered listener. deriveSettings layers the engine defaults, the owning document's
 * settings and the query's own settings into a new EngineSettings.
 */
package com.talvitec.model.core2;

import com.talvitec.engine.EngineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of the query list: "formula" and "comment" properties, optional own "settings" and
 * the last verification result.
 */
public class Query extends Node {
	/**
	 * Starts as a not-checked result, so getResult and hasPlots work before any verification.
	 */
	private QueryResult result = new QueryResult();
	private List<QueryResultListener> resultListeners = new ArrayList<>();

	public Query() {
		this("", "");
	}

	public Query(String formula, String comment) {
		super(null);
		// Writes the value field directly instead of going through setProperty.
		createProperty("formula").value = formula;
		createProperty("comment").value = comment;
	}

	public String getFormula() {
		return (String) getPropertyValue("formula");
	}

	public String getComment() {
		return (String) getPropertyValue("comment");
	}

	/** The formula on one line, with each run of white space made a single space. */
	public String getShortFormula() {
		// For example "  A[] \n  x < 5 " becomes "A[] x < 5".
		return getFormula().strip().replaceAll("\\s+", " ");
	}

	public Property getFormulaProperty() {
		return getProperty("formula");
	}

	public Property getCommentProperty() {
		return getProperty("comment");
	}

	public void setFormulaAndComment(String formula, String comment) {
		setProperty("formula", formula);
		setProperty("comment", comment);
	}

	public QueryResult getResult() {
		return result;
	}

	public void setResult(QueryResult result) {
		this.result = result;
		// Iterates over an array copy, so a listener may add or remove listeners while being
		// notified.
		for (QueryResultListener l : resultListeners.toArray(new QueryResultListener[0]))
			l.resultsChanged(this, result);
	}

	public boolean hasPlots() {
		return !result.getPlots().isEmpty();
	}

	public void addQueryResultListener(QueryResultListener listener) {
		resultListeners.add(listener);
	}

	public void removeQueryResultListener(QueryResultListener listener) {
		resultListeners.remove(listener);
	}

	public EngineSettings getSettings() {
		return (EngineSettings) getPropertyValue("settings");
	}

	public void setSettings(EngineSettings settings) {
		setProperty("settings", settings);
	}

	/** The settings to verify with: own values over the document's over the engine defaults. */
	public EngineSettings deriveSettings(EngineOptions options) {
		EngineSettings settings = new EngineSettings(options == null ? null : options.getDefaultSettings());
		Document document = getDocument();
		// The document's settings go in after the defaults and the query's own after those, and
		// that order is what gives own values the last word.
		if (document != null && document.getSettings() != null)
			settings.putAll(document.getSettings());
		if (getSettings() != null)
			settings.putAll(getSettings());
		return settings;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Query c = (Query) super.clone();
		// The copy gets its own empty listener list, so listeners of this query are not told about
		// results set on the copy.
		c.resultListeners = new ArrayList<>();
		return c;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitQuery(this);
	}
}
