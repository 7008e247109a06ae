/*
 * Icon wrapper that reports the size of another icon scaled by a fixed factor and paints that icon
 * at the same factor.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public final class ScaledIcon implements Icon {
	private final Icon icon;
	private final double scale;

	private ScaledIcon(Icon icon, double scale) {
		this.icon = icon;
		this.scale = scale;
	}

	public static Icon scaled(Icon icon, double scale) {
		// Skips wrapping when there is nothing to scale: a null icon or a factor of 1 is returned
		// unchanged.
		if (icon == null || scale == 1) {
			return icon;
		} else {
			return new ScaledIcon(icon, scale);
		}
	}

	@Override
	public final int getIconWidth() {
		// Rounds up so the reported size covers the painted area: width 16 at factor 1.3 is 20.8,
		// reported as 21.
		return (int) Math.ceil(icon.getIconWidth() * scale);
	}

	@Override
	public final int getIconHeight() {
		return (int) Math.ceil(icon.getIconHeight() * scale);
	}

	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy of the graphics context, so the translation and scaling do not carry
		// over to the caller; the copy is disposed after painting.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.translate(x, y);
		g2d.scale(scale, scale);
		icon.paintIcon(c, g2d, 0, 0);
		g2d.dispose();
	}
}
