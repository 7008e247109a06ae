package com.talvitec.model.core2;

/**
 * A named resource figure of a query (time, memory, ...).
 */
public class QueryResource {
	public final String name;
	public final String value;

	public QueryResource(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
