/*
 * Shows trace events as a scrollable, zoomable list and lets the user hover over rows and select
 * them with the mouse or the arrow keys. The TraceChart passed in works in unzoomed units for row
 * positions and painting. This panel scales the graphics by zoom when painting and divides mouse y
 * by zoom before asking the chart for a row index. Selection lives in a ListSelectionModel that
 * other code may share: input handlers write to it through selectRange, and valueChanged repaints
 * and scrolls the lead row into view on every change, wherever it came from.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class EventListPanel extends JPanel implements FocusListener,
		KeyListener, MouseListener, MouseMotionListener, Scrollable,
		ListSelectionListener {

	/**
	 * Set by mousePressed and cleared by selectRange; while true, the hovered row gets a brighter
	 * inner band.
	 */
	private boolean pressed = false;

	private ListSelectionModel selectionModel;
	private TraceChart layout;
	/**
	 * -1 means no hovered row; paintComponent resets a stale index once the model has shrunk below
	 * it.
	 */
	private int hoverIndex = -1;

	/**
	 * Pixels per chart unit; the constructor leaves it at 1, which draws the chart unscaled.
	 */
	private double zoom = 1d;

	EventListPanel(TraceChart layout,
			ListSelectionModel selectionModel) {
		this.layout = layout;
		this.selectionModel = selectionModel;

		addFocusListener(this);
		addKeyListener(this);
		addMouseListener(this);
		// Listening on the model means selections changed by any other holder of it also repaint
		// and scroll this panel.
		selectionModel.addListSelectionListener(this);

		setBackground(ColorScheme.getInstance().panelBackground);
	}

	/**
	 * Revalidation is needed because getPreferredSize scales with zoom, so an enclosing scroll
	 * pane must lay out again.
	 */
	public final void setZoom(double zoom) {
		this.zoom = zoom;

		revalidate();
		repaint();
	}

	@Override
	public final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		GraphicsHints.apply(g2);
		Rectangle clip = g2.getClipBounds();
		super.paintComponent(g);
		AffineTransform oldTransform = g2.getTransform();
		g2.scale(zoom, zoom);

		TraceListModel model = layout.trace;

		// Width in chart units, rounded up so bands still reach the right edge after scaling; for
		// example, 301 px at zoom 2 gives 151.
		int width = (int) Math.ceil(getWidth() / zoom);

		int start = selectionModel.getMinSelectionIndex();
		int end = selectionModel.getMaxSelectionIndex();

		// Guards against a selection left over after the model lost rows.
		if (start >= model.getSize()) {
			start = -1;
		}
		if (hoverIndex >= model.getSize()) {
			hoverIndex = -1;
		}

		// Paint order is hover band, then selection band, then events, so event content stays on
		// top.
		if (hoverIndex != -1) {
			g2.setColor(layout.selectionColor);
			g2.fillRect(0, layout.getEventTop(hoverIndex), width,
					layout.logEventHeight);

			if (pressed) {
				g2.setColor(layout.selectionBrightColor);
				g2.fillRect(0, layout.getEventTop(hoverIndex) + 2, width,
						layout.logEventHeight - 4);
			}
		}

		if (start != -1) {
			g2.setColor(layout.baseSelectionColor);
			// The band is inset 3 units top and bottom; rows 2 to 4 with row height 20 give a
			// height of 3 * 20 - 6 = 54.
			g2.fillRect(0, layout.getEventTop(start) + 3, width,
					(end - start + 1) * layout.logEventHeight - 6);

			if (hasFocus()) {
				g2.setColor(layout.selectionShade);
				g2.drawRect(1, layout.getEventTop(start) + 3, width - 3,
						(end - start + 1) * layout.logEventHeight - 6);
			}
		}

		if (clip == null) {
			layout.paintTrace(g2, 0, model.getSize() - 1, hoverIndex);
		} else {
			// The clip is in pixels, so it is divided by zoom; one extra row on each side covers
			// partly exposed rows, and both ends are clamped into the model's range.
			int yStart = Math.max(
					Math.min(layout.yToEventIndex(clip.getY() / zoom) - 1,
							model.getSize() - 1), 0);
			int yEnd = Math.min(layout.yToEventIndex((clip.getY() + clip
					.getHeight()) / zoom) + 1, model.getSize() - 1);

			layout.paintTrace(g2, yStart, yEnd, hoverIndex);
		}

		// Restoring the transform keeps Swing's later painting of borders and children unscaled.
		g2.setTransform(oldTransform);
	}

	/**
	 * Clearing pressed and the hover index makes the next paint show only the new selection.
	 */
	private void selectRange(int anchor, int lead) {
		pressed = false;
		selectionModel.setSelectionInterval(anchor, lead);
		hoverIndex = -1;

		repaint();
	}

	/**
	 * Converts a row to a pixel rectangle as wide as the visible area. Flooring the top, ceiling
	 * the bottom and adding one pixel covers partial pixels: a top of 10 with row height 20 at
	 * zoom 1.5 gives y 15 and height 31.
	 */
	private Rectangle rowBounds(int index) {
		int top = (int) Math.floor(layout.getEventTop(index) * zoom);
		int bottom = (int) Math.ceil((layout.getEventTop(index) + layout.logEventHeight) * zoom);

		Rectangle r = getVisibleRect();
		return new Rectangle(r.x, top, r.width, bottom - top + 1);
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		TraceListModel model = layout.trace;
		int oldHoverIndex = hoverIndex;
		hoverIndex = layout.yToEventIndex(e.getPoint().y / zoom);

		// Only the rows that changed are repainted, not the whole panel.
		if (oldHoverIndex != hoverIndex) {
			if (oldHoverIndex != -1) {
				repaintRow(oldHoverIndex);
			}
			if (hoverIndex != -1) {
				repaintRow(hoverIndex);
			}
		}
	}

	private void repaintRow(int row) {
		repaint(rowBounds(row));
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// The hover row is computed at the entry point, and motion events are received only
		// between entering and exiting.
		mouseMoved(e);
		addMouseMotionListener(this);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		removeMouseMotionListener(this);
		hoverIndex = -1;

		repaint();
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Focus lets arrow keys reach this panel and turns on the focus outline around the
		// selection.
		grabFocus();
		pressed = true;
		repaint();
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		// A release below the last event selects the last row; Shift extends from the anchor
		// instead of starting a new selection.
		int target = Math.min(layout.yToEventIndex(e.getPoint().y / zoom),
				layout.trace.getSize() - 1);

		if (e.isShiftDown()) {
			selectRange(selectionModel.getAnchorSelectionIndex(), target);
		} else {
			selectRange(target, target);
		}
	}

	@Override
	public final Dimension getPreferredSize() {
		return new Dimension((int) (layout.getPreferredWidth() * zoom), (int) (layout.getPreferredHeight() * zoom));
	}

	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public final int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// One unit scroll moves by one unzoomed row height.
		return layout.logEventHeight;
	}

	@Override
	public final int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return visibleRect.height;
		} else {
			return visibleRect.width;
		}
	}

	@Override
	public final boolean getScrollableTracksViewportWidth() {
		if (!(getParent() instanceof JViewport)) {
			return false;
		} else {
			// The panel is stretched to the viewport only when the viewport is larger than the
			// preferred size; otherwise it scrolls.
			return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
		}
	}

	@Override
	public final boolean getScrollableTracksViewportHeight() {
		if (!(getParent() instanceof JViewport)) {
			return false;
		} else {
			return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
		repaint();
	}

	@Override
	public final void focusLost(FocusEvent e) {
		repaint();
	}

	@Override
	public final boolean isFocusable() {
		return true;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// Arrow keys act on release and move the lead by one row within bounds; with no selection
		// the lead is -1, so Down selects row 0 and Up does nothing.
		int index = selectionModel.getLeadSelectionIndex();
		TraceListModel model = layout.trace;

		if ((e.getKeyCode() == KeyEvent.VK_DOWN)
				&& index < model.getSize() - 1) {
			index = index + 1;

			if (e.isShiftDown()) {
				selectRange(selectionModel.getAnchorSelectionIndex(), index);
			} else {
				selectRange(index, index);
			}
		}

		if ((e.getKeyCode() == KeyEvent.VK_UP) && index > 0) {
			index = index - 1;

			if (e.isShiftDown()) {
				selectRange(selectionModel.getAnchorSelectionIndex(), index);
			} else {
				selectRange(index, index);
			}
		}
	}

	@Override
	public final void keyTyped(KeyEvent e) {
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// An emptied selection also clears the hover and pressed states through selectRange.
		if (selectionModel.isSelectionEmpty()) {
			selectRange(-1, -1);
			return;
		}

		this.revalidate();
		this.repaint();

		scrollRectToVisible(rowBounds(
				selectionModel.getLeadSelectionIndex()));
	}
}
