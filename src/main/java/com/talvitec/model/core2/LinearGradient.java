package com.talvitec.model.core2;

import java.awt.Color;

/**
 * Colours between two end colours.
 */
public class LinearGradient {
	private final Color from, to;

	public LinearGradient(Color from, Color to) {
		this.from = from;
		this.to = to;
	}

	/** The colour at t, from 0 (the first colour) to 1 (the second). */
	public Color interpolate(float t) {
		float s = Math.max(0, Math.min(1, t));
		return new Color(mix(from.getRed(), to.getRed(), s), mix(from.getGreen(), to.getGreen(), s), mix(from.getBlue(), to.getBlue(), s));
	}

	private static int mix(int a, int b, float t) {
		return Math.round(a + (b - a) * t);
	}
}
