package com.talvitec.model.core2;

import java.awt.Color;

/**
 * Model colours of the light and dark themes.
 */
public class ModelColors {
	public static ModelColors current = getLightColors();
	/** Colour of LSC updates, also used for code in the assistant's answers. */
	public Color updateColor;

	private ModelColors(Color updateColor) {
		this.updateColor = updateColor;
	}

	public static ModelColors getLightColors() {
		return new ModelColors(new Color(60, 150, 80));
	}

	public static ModelColors getDarkColors() {
		return new ModelColors(new Color(120, 210, 140));
	}

	public static ModelColors getCurrentColors() {
		return current;
	}
}
