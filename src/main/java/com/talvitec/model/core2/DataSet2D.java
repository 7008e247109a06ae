/*
 * Holds a plot's title, axis labels, comment lines and ordered series. addData and addData2D
 * append series and colour any uncoloured one from a fixed palette.
 */
package com.talvitec.model.core2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plot: title, axis labels, comments and its series.
 */
public class DataSet2D implements Iterable<Data2D> {
	/**
	 * Seven colours; the eighth uncoloured series added, at index 7, gets blue again.
	 */
	private static final Color[] PALETTE = {Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN, Color.BLACK};
	private final String title, xLabel, yLabel;
	private final List<String> comments = new ArrayList<>();
	private final List<Data2D> series = new ArrayList<>();

	public DataSet2D(String title, String xLabel, String yLabel) {
		this.title = title;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
	}

	public String getTitle() {
		return title;
	}

	public String getXLabel() {
		return xLabel;
	}

	public String getYLabel() {
		return yLabel;
	}

	public List<String> getComments() {
		// Returns the live list, so callers add comments through it.
		return comments;
	}

	/** Adds a series; one without a colour gets the next of a fixed palette. */
	public void addData2D(Data2D data) {
		if (data.getColor() == null)
			data.setColor(PALETTE[series.size() % PALETTE.length]);
		series.add(data);
	}

	public Data2D addData(String title, String type) {
		Data2D data = new Data2D(title, type);
		addData2D(data);
		return data;
	}

	public void removeData2D(Data2D data) {
		series.remove(data);
	}

	public boolean isEmpty() {
		return series.isEmpty();
	}

	@Override
	public Iterator<Data2D> iterator() {
		return series.iterator();
	}
}
