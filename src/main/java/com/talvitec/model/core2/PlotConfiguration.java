package com.talvitec.model.core2;

import java.util.List;

/**
 * A concrete simulator plot: its title and the variables it shows.
 */
public class PlotConfiguration {
	public final String title;
	public final List<String> variables;

	public PlotConfiguration(String title, List<String> variables) {
		this.title = title;
		this.variables = variables;
	}
}
