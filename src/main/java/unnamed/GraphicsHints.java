package unnamed;

import com.talvitec.gui.Main;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Turns on shape and text antialiasing unless the program was started with --no-antialias.
 */
final class GraphicsHints {
	static void apply(Graphics2D g) {
		if (Main.antialias) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}

	static void applyHints(Graphics2D g) {
		apply(g);
	}

	static void applyRenderingHints(Graphics2D g) {
		apply(g);
	}

	static void applyTo(Graphics2D g) {
		apply(g);
	}
}
