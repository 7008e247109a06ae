/*
 * Holds the editor's palette as public, mutable fields and hands out one shared default scheme,
 * which is built lazily on the first request.
 */
package unnamed;

import com.talvitec.model.core2.LinearGradient;

import java.awt.Color;

import javax.swing.UIManager;

public final class ColorScheme {

	public Color textColor;
	public Color borderColor;
	public Color caretColor;
	public Color headerColor;
	public Color gridColor;
	public Color separatorColor;
	public Color panelBackground;
	public Color selectionColor;
	public Color highlightColor;
	public Color hintColor;
	public LinearGradient gradient;

	public static ColorScheme instance;

	private static ColorScheme defaultInstance;
	static ColorScheme current;

	/**
	 * Caches the result in the public instance field. Because createInstance also caches, both
	 * fields hold the same object unless instance is reassigned from outside.
	 */
	public static ColorScheme getInstance() {
		if (instance == null) {
			instance = createInstance();
		}
		return instance;
	}

	/**
	 * Builds the scheme only once and then returns the cached default, so changing a field on a
	 * returned scheme changes it for every caller. The panel background is read from the look and
	 * feel active at that first call.
	 */
	public static ColorScheme createInstance() {
		if (defaultInstance == null) {
			ColorScheme s = new ColorScheme();
			s.borderColor = new Color(165, 175, 205);
			s.textColor = Color.BLACK;
			s.caretColor = Color.BLACK;
			s.headerColor = new Color(55, 75, 115);
			s.gridColor = new Color(217, 217, 217);
			s.separatorColor = new Color(217, 217, 217);
			s.panelBackground = UIManager.getColor("Panel.background");
			s.selectionColor = new Color(49, 101, 255);
			s.highlightColor = new Color(255, 255, 0, 129);
			s.hintColor = new Color(230, 230, 126);
			s.gradient = new LinearGradient(new Color(14474460), Color.BLACK);
			defaultInstance = s;
		}
		return defaultInstance;
	}
}
