package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.function.DoubleConsumer;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Support for zooming by holding Ctrl and scrolling the mouse wheel. The event is passed on
 * to be able to act relative to the point it applies to (the cursor).
 */
public final class ZoomWheelListener implements MouseWheelListener {

	/** The scaling to be invoked when the wheel is rotated while Ctrl is held. */
	private final ScaleListener scaleListener;

	/** The wheel used when no Ctrl modifier is applied, typically to scroll routinely. */
	private final GanttPanel fallbackListener;

	/** The scale level defining the zoom factor. */
	private double scale = 1;

	/** A simulator zoomed through its wheel actions instead of a scale listener. */
	private SimulatorBase owner;

	public ZoomWheelListener(final ScaleListener scale, final GanttPanel fallback) {
		scaleListener = scale;
		fallbackListener = fallback;
	}

	public ZoomWheelListener(final ScaleListener scale) {
		this(scale, null);
	}

	ZoomWheelListener(SimulatorBase owner) {
		this(null, null);
		this.owner = owner;
	}

	/** Adapts a scaling level only consumer, ignoring focal point -- whole-component zoom. */
	public ZoomWheelListener(final DoubleConsumer scale) {
		// The ratio and event are ignored, and only the new level is passed on.
		this((current, ratio, event) -> scale.accept(current));
	}

	/** Attaches a zoom-wheel listener to a component and returns it. */
	public static ZoomWheelListener attach(final JComponent component, final DoubleConsumer scale) {
		final ZoomWheelListener listener = new ZoomWheelListener(scale);
		component.addMouseWheelListener(listener);
		return listener;
	}

	/**
	 * A zoom wheel that grows and shrinks every {@link JList} row as a whole, through the font.
	 */
	public static ZoomWheelListener attachToList(final JList<?> list) {
		final Font base = list.getFont();
		// Fixed cell heights grow by the change in font height
		final int heightBase = list.getFontMetrics(base).getHeight();
		final int cellOrigin = list.getFixedCellHeight();
		return attach(list, level -> {
			final Font scaled = base.deriveFont((float) (base.getSize2D() * level));
			list.setFont(scaled);
			// A non-positive fixed height means variable row heights, which follow the font by
			// themselves.
			if (cellOrigin > 0) {
				list.setFixedCellHeight(cellOrigin - heightBase + list.getFontMetrics(scaled).getHeight());
			}
			final int leading = list.getLeadSelectionIndex();
			if (leading >= 0) {
				list.ensureIndexIsVisible(leading);
			}
		});
	}

	/**
	 * Zooms in and out as Ctrl is held while the mouse wheel is scrolled.
	 * Passes the wheel action through if no Ctrl button is held. Scrolling up
	 * (a negative rotation) <em>grows</em> the scale.
	 */
	@Override
	public final void mouseWheelMoved(final MouseWheelEvent event) {
		if (owner != null) {
			// Only Ctrl+wheel zooms, and a rotation of zero does nothing.
			if (event.isControlDown()) {
				// A negative rotation, with the wheel turned away from the user, zooms in.
				if (event.getWheelRotation() < 0) {
					owner.wheelZoomInAction.actionPerformed(null);
				} else if (event.getWheelRotation() > 0) {
					owner.wheelZoomOutAction.actionPerformed(null);
				}
			} else if (owner.mainArea.getParent() != null) {
				owner.mainArea.getParent().dispatchEvent(event);
			}
			return;
		}
		if (!event.isControlDown()) {
			if (fallbackListener != null) {
				// With a fallback present, the parent never receives the event.
				fallbackListener.mouseWheelMoved(event);
				return;
			}
			// Route the event to the enclosing component and scroll through that instead, if any
			final Component parent = event.getComponent().getParent();
			if (parent != null) {
				// Redispatching lets an enclosing component, such as a scroll pane, scroll as
				// usual.
				parent.dispatchEvent(event);
			}
			return;
		}

		final double rotation = event.getWheelRotation();
		// Wheel movement smaller than one step reports 0 and does nothing.
		if (rotation == 0) {
			return;
		}

		// Each step multiplies or divides the scale by 1.1, clamped to [0.5, 4]
		final double increment = rotation < 0 ? 1.1 : 0.9090909090909091;
		// For example, 3.8 × 1.1 = 4.18 is clamped to 4, so the factor is 4/3.8.
		final double scale = Math.max(0.5, Math.min(4.0, this.scale * increment));
		// At a bound the scale does not change, and no callback is made.
		if (scale != this.scale) {
			final double factor = scale / this.scale;
			this.scale = scale;
			scaleListener.scale(this.scale, factor, event);
		}
	}
}
