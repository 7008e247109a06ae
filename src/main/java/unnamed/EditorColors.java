package unnamed;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Stores colors that might depend on the selected theme.
 */
public final class EditorColors {
	public Color foreground, foregroundSecondary, foregroundTertiary;
	public Color background, backgroundSecondary, backgroundTertiary;

	private static EditorColors instance;

	/**
	 * Created lazily on first call. Colors are read from UIManager only once, so a later change of
	 * look and feel is not picked up. The secondary and tertiary colors equal the primary ones.
	 */
	public static EditorColors getInstance() {
		if (instance == null) {
			instance = new EditorColors();
			// load colors from look and feel config
			Color fg = UIManager.getColor("EditorPane.foreground");
			Color bg = UIManager.getColor("EditorPane.background");
			// set colors
			instance.foreground          = fg;
			instance.foregroundSecondary = fg;
			instance.foregroundTertiary  = fg;
			// set colors
			instance.backgroundTertiary  = bg;
			instance.background          = bg;
			instance.backgroundSecondary = bg;
		}
		return instance;
	}

	// static fields
	public static EditorColors lightTheme;
	public static EditorColors darkTheme;
}
