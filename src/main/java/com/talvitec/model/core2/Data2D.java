package com.talvitec.model.core2;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One series of points. The type is a string of style letters (for example 'b' bars, 'a' area,
 * 'i' intervals, plus shape and stroke codes).
 */
public class Data2D implements Iterable<Point2D.Double> {
	private String title, type;
	private Color color;
	private final List<Point2D.Double> points = new ArrayList<>();

	public Data2D(String title, String type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void add(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	/** The smallest x and the smallest y of the points. */
	public Point2D.Double getMinimum() {
		Point2D.Double min = new Point2D.Double(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		for (Point2D.Double p : points)
			min.setLocation(Math.min(min.x, p.x), Math.min(min.y, p.y));
		return min;
	}

	/** The largest x and the largest y of the points. */
	public Point2D.Double getMaximum() {
		Point2D.Double max = new Point2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		for (Point2D.Double p : points)
			max.setLocation(Math.max(max.x, p.x), Math.max(max.y, p.y));
		return max;
	}

	/** The smallest positive distance between the x of successive points. */
	public double getXMinDifference() {
		double min = Double.POSITIVE_INFINITY;
		for (int i = 1; i < points.size(); i++) {
			double d = Math.abs(points.get(i).x - points.get(i - 1).x);
			if (d > 0)
				min = Math.min(min, d);
		}
		return min;
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	@Override
	public Iterator<Point2D.Double> iterator() {
		return points.iterator();
	}
}
