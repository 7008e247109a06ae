package unnamed;

import com.talvitec.gui.Main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Draws the markers and lines that the letters of a series type ask for, and makes their icons for
 * the series editor.
 */
final class IconFactory {
	/** Marker letters: p dot, o circle, s square, t triangle, d diamond, x cross. */
	static final char[] shapeCodes = { 'p', 'o', 's', 't', 'd', 'x' }, pointChars = shapeCodes;
	/** Line letters: l solid, m dashed, n dotted. */
	static final char[] strokeCodes = { 'l', 'm', 'n' }, lineChars = strokeCodes;
	/** Combo items: 0 is none and i is code i-1. */
	static final Integer[] shapeItems = items(shapeCodes.length), strokeItems = items(strokeCodes.length);
	static final float scale = Main.mainOptions == null ? 1f : Main.mainOptions.fontScale;

	IconComboRenderer shapeRenderer;
	IconComboRenderer strokeRenderer;

	private static Integer[] items(int codes) {
		final Integer[] items = new Integer[codes + 1];
		for (int i = 0; i < items.length; i++)
			items[i] = i;
		return items;
	}

	/** Draws path in the line style of the letter, in the current colour. */
	static void drawPath(Graphics2D g, char style, Path2D path) {
		final Stroke old = g.getStroke();
		final float[] dash = style == 'm' ? new float[] { 6 * scale, 4 * scale } : style == 'n' ? new float[] { scale, 3 * scale } : null;
		g.setStroke(new BasicStroke(scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f));
		g.draw(path);
		g.setStroke(old);
	}

	final void drawLine(Graphics2D g, Line2D line) {
		g.draw(line);
	}

	/** Draws the marker of the letter centred on (x, y). */
	final void drawPoint(Graphics2D g, double x, double y, char marker) {
		final double r = 3 * scale;
		final Shape shape;
		switch (marker) {
		case 'p' -> {
			g.fill(new Ellipse2D.Double(x - r / 2, y - r / 2, r, r));
			return;
		}
		case 'o' -> shape = new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
		case 's' -> shape = new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
		case 't' -> shape = polygon(x, y - r, x + r, y + r, x - r, y + r);
		case 'd' -> shape = polygon(x, y - r, x + r, y, x, y + r, x - r, y);
		default -> {
			final Path2D.Double cross = new Path2D.Double();
			cross.moveTo(x - r, y - r);
			cross.lineTo(x + r, y + r);
			cross.moveTo(x - r, y + r);
			cross.lineTo(x + r, y - r);
			shape = cross;
		}
		}
		g.draw(shape);
	}

	private static Path2D polygon(double... xy) {
		final Path2D.Double p = new Path2D.Double();
		p.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			p.lineTo(xy[i], xy[i + 1]);
		p.closePath();
		return p;
	}

	/**
	 * An icon of the given size showing a marker and a line (letter 0 for none), or a filled
	 * colour swatch; with no colour it is blank.
	 */
	final Icon createIcon(Color color, char shape, char stroke, int width, int height, boolean filled) {
		return new Icon() {
			@Override
			public int getIconWidth() {
				return width;
			}

			@Override
			public int getIconHeight() {
				return height;
			}

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (color == null)
					return;
				final Graphics2D g2 = (Graphics2D) g.create();
				GraphicsHints.apply(g2);
				g2.translate(x, y);
				g2.setColor(color);
				if (filled) {
					g2.fillRect(0, 0, width - 1, height - 1);
					g2.setColor(color.darker());
					g2.drawRect(0, 0, width - 1, height - 1);
				}
				if (stroke != 0)
					drawPath(g2, stroke, new Path2D.Double(new Line2D.Double(1, height / 2.0, width - 1, height / 2.0)));
				if (shape != 0)
					drawPoint(g2, width / 2.0, height / 2.0, shape);
				g2.dispose();
			}
		};
	}
}
