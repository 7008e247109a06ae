package com.talvitec.model.core2;

import java.awt.Color;

/**
 * Model colours of the light and dark themes.
 */
public class ModelColors {
	public static ModelColors current = getLightColors();
	/** Colour of LSC updates, also used for code in the assistant's answers. */
	public Color updateColor;
	/** Default colour of edges, LSC lines and labels, as documents made afterwards get it. */
	public Color foreground;

	private ModelColors(Color updateColor, Color foreground) {
		this.updateColor = updateColor;
		this.foreground = foreground;
	}

	public static ModelColors getLightColors() {
		return new ModelColors(new Color(60, 150, 80), CommonConstants.PROCESS_FOREGROUND_COL);
	}

	public static ModelColors getDarkColors() {
		return new ModelColors(new Color(120, 210, 140), new Color(0xd0d0d0));
	}

	public static ModelColors getCurrentColors() {
		return current;
	}
}
