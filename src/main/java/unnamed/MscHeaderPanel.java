/*
 * Paints the process-name header of the chart at the current zoom, sized so it lines up with the
 * zoomed body.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/** Column header of the message sequence chart: the process names, scaled by zoom. */
final class MscHeaderPanel extends JPanel {
	private final TraceChart layout;
	private double zoom = 1d;

	MscHeaderPanel(TraceChart layout) {
		this.layout = layout;
		setBackground(ColorScheme.getInstance().panelBackground);
	}

	public final void setZoom(double zoom) {
		this.zoom = zoom;
		revalidate();
		repaint();
	}

	@Override
	public final Dimension getPreferredSize() {
		// The height is rounded up, so a fractional zoom never cuts off the bottom pixel row.
		return new Dimension((int) (layout.getPreferredWidth() * zoom), (int) Math.ceil(TraceChart.getHeaderHeight() * zoom));
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Scaling a copy keeps the zoom from leaking into the caller's Graphics.
		final Graphics2D g2 = (Graphics2D) g.create();
		GraphicsHints.apply(g2);
		g2.scale(zoom, zoom);
		// The width is given in unzoomed units: a 300 px panel at zoom 1.5 paints 200 units.
		layout.paintHeader(g2, (int) Math.ceil(getWidth() / zoom));
		g2.dispose();
	}
}
