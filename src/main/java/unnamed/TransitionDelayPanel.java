/*
 * Draws the delays of a DelayChoiceModel as horizontal bars, one row per transition under a header
 * row that carries a number line, and repaints in response to the model's listener callbacks. The
 * x axis spans 0 to maxValue, so every paint recomputes pixelsPerUnit from the width, and toPixel
 * maps delays to pixels for both painting and DelayMouseHandler. Row i is drawn at y =
 * (i+1)*rowHeight. The mouse handler writes the hovered flags, painting reads them, and they are
 * rebuilt whenever the delays change.
 */
package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.gui.Main;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class TransitionDelayPanel extends JPanel implements VariableListener, Scrollable {
	/**
	 * Copied from the model in onRemove.
	 */
	private double maxValue = 10; // for drawing background colors correctly

	private static final Font labelFont = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
	private Font font = labelFont;
	/** Y size of rect that represents delay **/
	int rowHeight = Math.round(1.214f * font.getSize()) + 1;
	/** x-length with respect to the model */
	double pixelsPerUnit = 30;

	/** Should store info order by transition, so the way it is printed to the screen */
	boolean[][] hovered;
	/** Mouse position in pixels. X coordinate with respect to transition bar */
	Point mousePoint;

	/* SET COLORS */
	private static final Vector<Color> playerColors = new Vector<Color>();

	/**
	 * The palette state is static, so player colours are shared by all panels and each new colour
	 * continues from the last one generated.
	 */
	private static double hue         = 0.33; // Initial hue is always green
	private static double saturation  = 0.45; // Initial saturation
	private static double brightness  = 0.85; // Initial brightness

	private static final Color whitishPurple = new Color(206, 207, 255);
	private static final Color gridColor = Color.LIGHT_GRAY;
	private static final Color selectionColor = UIManager.getColor("TextArea.selectionBackground") != null
			? UIManager.getColor("TextArea.selectionBackground")
			: new Color(184, 207, 229); // TODO prettier color
	/**
	 * Without a theme foreground the text colour inverts the selection colour, e.g. 184,207,229
	 * gives 71,48,26.
	 */
	private static final Color selectedTextColor = UIManager.getColor("TextArea.foreground") != null
			? UIManager.getColor("TextArea.foreground")
			: new Color(255-selectionColor.getRed(), 255-selectionColor.getGreen(), 255-selectionColor.getBlue());
	private static final Color hoverColor = new Color(255, 0, 0, 150);
	private static final Color markerColor = Color.black;
	private Color selectableColor = Main.isDarkTheme()
			? Color.getHSBColor(1/3f, 0.58f, 0.4f)
			: Color.getHSBColor(1/3f, 0.58f, 0.86f); // Lightish green
	private static final Color blockedColor   = new Color(240, 50, 50);  // Lightish red

	final DelayChoiceModel model;
	private final DelayMouseHandler mouseHandler = new DelayMouseHandler(this);

	/**
	 * Registers as a model listener and calls onChange, which builds hovered on a later turn of
	 * the event queue.
	 */
	public TransitionDelayPanel(final DelayChoiceModel model) {
		if(model == null)
			throw new IllegalArgumentException("choice model must be non null");

		this.model = model;
		model.addListener(this);
		onChange(model);

		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	@Override
	public final void paintComponent(final Graphics g) {
		final ConcreteTransitionDelays[] delays = model.delays;

		GraphicsHints.apply((Graphics2D)g);
		super.paintComponent(g);
		g.setFont(font);
		final FontMetrics fm = g.getFontMetrics();
		rowHeight = fm.getHeight() + 1;

		final int horizontalClipped = 10;
		final int nDelays = delays.length;
		pixelsPerUnit = getWidth() / maxValue;
		// The clip bounds pick the rows to draw, capped at the delay count; e.g. clip y 32, height
		// 64 and rowHeight 16 give rows 2 to 5.
		final int firstRow = Math.min(nDelays,g.getClipBounds().y / rowHeight);
		final int lastRow = Math.min(nDelays,(g.getClipBounds().y+g.getClipBounds().height) / rowHeight);
		final int selectedRow = model.selectedIndex;

		for(int i=firstRow;i<lastRow;++i) {
			final ConcreteTransitionDelays td = delays[i];
			int oldPixel = toPixel(0, horizontalClipped);

			// hovered is rebuilt through invokeLater after the delays change, so it can be shorter
			// than the current delays; painting stops rather than index past it.
			if(hovered.length < lastRow)
			{
				break;
			}

			for (final Range range : td.getRanges().getRanges()) {
				Color baseColour;
				// Statuses 0 and 2 use the selectable colour, 1 the blocked red, and any other
				// status a per-player colour.
				switch (td.getStatus()) {
				case 0:
				case 2:
					// Dont have or know of a player
					baseColour = selectableColor;
					break;
				case 1:
					baseColour = blockedColor;
					break;
				default:
					// TODO what if the status is undetermined?
					final int eP = td.getPlayer();
					// Colours are appended until the player's index exists. Hue steps by 0.19 and
					// wraps, each wrap raises saturation by 0.25, and saturation past 1 resets to
					// 0.25 while raising brightness; e.g. the fifth colour has hue about 0.09 and
					// saturation 0.70.
					while(eP >= playerColors.size()) {
						playerColors.addElement(Color.getHSBColor((float)hue, (float)saturation, (float)brightness));

						// Change values
						hue += 0.19; // TODO choose a value and explain why
						if(hue > 1) {
							hue-= 1;
							saturation += 0.25;
							if(saturation > 1) {
								saturation = 0.25;
								brightness += 0.25;
								if(brightness > 1) {
									brightness = 0.25;
								}
							}
						}
					}

					baseColour = playerColors.elementAt(eP);
				}

				final Color color = baseColour;

				int newPixel;
				// Infinite starts map to pixel 10 and infinite ends to the width, and a start past
				// its end is clamped so the bar width is never negative.
				int stop = toPixel(range.start, (((int)horizontalClipped)/2)*2);
				newPixel       = toPixel(range.end, getWidth());
				if(stop > newPixel)	stop = newPixel;

				final int rangeID = td.getRanges().getRanges().indexOf(range);
				// A stale hovered row may hold fewer flags than there are ranges, and the rest of
				// the row is then skipped.
				if(hovered[i].length <= rangeID)
				{
					break;
				}
				final boolean highlight = hovered[i][rangeID];

				// The gap from the previous range's end to this start is cleared to the
				// background. Selectable bars brighten when hovered, and other bars are darkened
				// unless hovered.
				g.setColor(getBackground());
				g.fillRect(oldPixel,(i+1)*rowHeight,stop-oldPixel,rowHeight);
				if (td.isSelectable()) {
					g.setColor(highlight ? color.brighter() : color);
				} else {
					g.setColor(highlight ? color : color.darker());
				}

				g.fillRect(stop,(i+1)*rowHeight,newPixel-stop,rowHeight);
				g.setColor(gridColor);
				g.drawRect(stop,(i+1)*rowHeight,newPixel-stop,rowHeight);
				oldPixel = newPixel;
			}
		}

		g.setColor(gridColor);
		for(int i=firstRow;i<lastRow;++i) {
			// Grid lines sit at each row's bottom edge, one row lower than the index because of
			// the header.
			g.drawLine(0,(i+2)*rowHeight,getWidth(),(i+2)*rowHeight);
		}

		if(selectedRow >= firstRow && selectedRow < lastRow) {
			g.setColor(selectionColor);
			g.drawRect(0,(selectedRow+1)*rowHeight,getWidth()-1,rowHeight);
			g.drawRect(1,(selectedRow+1)*rowHeight+1,getWidth()-3,rowHeight-2);
		}

		g.setColor(Color.BLUE);
		if (!model.limit.isUnbounded()) {
			final int p = toPixel(model.limit.getDoubleValue(), horizontalClipped);
			g.drawLine(p, rowHeight, p, (lastRow+1)*rowHeight);
		}

		// Values up to 0.01, including the 0 left by reset, draw no marker.
		if (model.selectedValue > 0.01) {
			g.setColor(markerColor);
			final int p = toPixel(model.selectedValue, horizontalClipped);
			g.drawLine(p, 0, p, getHeight());
		}

		if(mousePoint != null)
		{
			g.setColor(markerColor);

			g.drawLine((int)mousePoint.getX(), 0, (int)mousePoint.getX(), getHeight());
		}
		// TODO add current location to hilights in display

		/* Draw the transition names */

		int maxDescriptionWidth = 0; // in pixels
		for (int i = firstRow; i < lastRow; i++) {
			final String desc = delays[i].getTransitionDescription();
			final int w = (int) g.getFontMetrics().getStringBounds(desc, g).getWidth();
			// Labels start at the viewport's left edge so they stay visible when scrolled
			// sideways; the parent must be a JViewport because it is cast here.
			final int clip = (int) ((JViewport)getParent()).getViewPosition().getX();
			g.setColor((i == selectedRow) ? selectedTextColor : getForeground());
			maxDescriptionWidth = Math.max(maxDescriptionWidth, w);

			g.drawString(desc, clip+4, (i+2)*rowHeight - fm.getDescent());
		}

		{// paint top feedback info and number line
			// The header is painted last, at the top of the visible rectangle, so it covers the
			// rows beneath and stays in place during vertical scrolling.
			Graphics g2 = g;
			FontMetrics fontMetrics = g2.getFontMetrics();
			g2.setColor(getBackground());
			g2.fillRect(0, getVisibleRect().y, getWidth(),rowHeight+1);
			g2.setColor(getForeground());
			int tickY = getVisibleRect().y + fontMetrics.getHeight()+1;
			g2.drawLine(0,tickY,getWidth(),tickY);
			double[] ticks;
			//make sure there is enough space between numbers
			ticks = AxisTicks.computeTicks(1.2 * fontMetrics.stringWidth(Double.toString(maxValue)),
					0, maxValue, 1, 1/pixelsPerUnit, 0, getWidth());
			for (int i = 0, n = ticks.length; i < n ; ++i) {
				double tick = ticks[i];
				int p0 = toPixel(tick, (((int)horizontalClipped)/2)*2);
				g2.drawLine(p0,tickY-4,p0,tickY);
				String text = Double.toString(tick);
				g2.drawString(text, p0 + 2, tickY-2);
			}
		}
	}

	/**
	 * Finite values are scaled and rounded, e.g. 2.5 at 30 px per unit gives 75, and infinite
	 * values return alternative. NaN is not infinite, so it rounds to 0.
	 */
	final int toPixel(double value,final int alternative) {
		if(!Double.isInfinite(value)) {
			value *= pixelsPerUnit;
			value = Math.round(value);
			return (int)value;
		} else {
			return alternative;
		}
	}

	private void updateSize() {
		// One row per delay plus the header row and one pixel, e.g. 4 delays at rowHeight 16 give
		// 81. The panel tracks the viewport width, so the layout replaces the width of 640.
		int h = rowHeight * (model.delays.length+1) + 1;

		// TODO why is this necessary?
		setPreferredSize(new Dimension(640,h));
		revalidate();
	}

	@Override
	public final void onAdd(final DelayChoiceModel model) {
		updateSize();
		repaint();
	}

	@Override
	public final void onRemove(final DelayChoiceModel model) {
		assert EventQueue.isDispatchThread();
		maxValue = model.maxValue;
		repaint();
	}

	@Override
	public final void onChange(final DelayChoiceModel model) {
		SwingUtilities.invokeLater(() -> {
				hovered = new boolean[model.delays.length][];
				for(int i=0;i<hovered.length;++i) {
					hovered[i] = new boolean[model.delays[i].getRanges().getRanges().size()];
				}
				updateSize();
				repaint();
			});
	}

	@Override
	public final void onSelect(final DelayChoiceModel model) {
		updateSize();
	}

	@Override
	public final void onClear(final DelayChoiceModel model) {
		repaint();
	}

	public final void setFontScale(double scale) {
		// Scaling always starts from the unscaled label font, so repeated calls do not compound;
		// scale 1.5 applied twice still gives 1.5 times the base size.
		font = labelFont.deriveFont((float)(labelFont.getSize2D() * scale));
		rowHeight = getFontMetrics(font).getHeight() + 1;
		updateSize();
		repaint();
	}

	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public final int getScrollableUnitIncrement(Rectangle visibleRect,int orientation,int direction) {
		// A vertical step is one row. A horizontal step is one delay unit when that is at least 2
		// pixels, otherwise a twentieth of the visible width.
		if(orientation == SwingConstants.VERTICAL) return rowHeight;
		return (pixelsPerUnit >= 2) ? (int)pixelsPerUnit : (visibleRect.width / 20);
	}

	@Override
	public final int getScrollableBlockIncrement(Rectangle visibleRect,int orientation,int direction) {
		// Block scrolls cover whole rows or whole units, e.g. a 100 px high view with rowHeight 16
		// scrolls 96.
		if (orientation == SwingConstants.VERTICAL)
			return visibleRect.height - (visibleRect.height % rowHeight);
		else
			return (pixelsPerUnit >= 2)
				? visibleRect.width - (visibleRect.width % (int)Math.round(pixelsPerUnit))
				: visibleRect.width;
	}

	@Override
	public final boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public final boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
