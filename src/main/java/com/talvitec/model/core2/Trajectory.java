package com.talvitec.model.core2;

/**
 * A named group of trajectory series ("title" property); its children are Series.
 */
public class Trajectory extends Node {
	public Trajectory(String title) {
		super(null);
		setProperty("title", title);
	}

	public String getTitle() {
		return (String) getPropertyValue("title");
	}
}
