/*
 * Turns mouse input on a TransitionDelayPanel into model selections and hover feedback. A row is y
 * divided by rowHeight minus one, because the top row holds the number line. x becomes delay units
 * through the panel's pixelsPerUnit. Motion updates the panel's mousePoint and hovered flags and
 * repaints only the affected strips, while release selects a row and a value; every handler
 * returns at once while the panel is disabled.
 */
package unnamed;

import com.talvitec.engine.Range;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.event.MouseInputAdapter;

final class DelayMouseHandler extends MouseInputAdapter {
	private TransitionDelayPanel panel; // TODO replace with interface

	DelayMouseHandler(TransitionDelayPanel model) {
		this.panel = model;
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (!panel.isEnabled()) {
			return;
		}

		if(panel.mousePoint != null) {
			panel.repaint((int)panel.mousePoint.getX(), 0, 1, panel.getHeight());
			panel.mousePoint = null;
		}

		for(int i=0;i<panel.hovered.length;++i) {
			Arrays.fill(panel.hovered[i],false);
			panel.repaint(0, i*panel.rowHeight,panel.getWidth(),panel.rowHeight);
		}

	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (!panel.isEnabled()) {
			return;
		}

		// E.g. with rowHeight 16, y = 40 gives row 1 and y = 10 gives -1; rows past the last delay
		// also become -1.
		int row = -1 + e.getPoint().y / panel.rowHeight;
		row = (row < panel.model.delays.length) ? row : -1;

		double value = Math.max(e.getPoint().x, 0) / panel.pixelsPerUnit;
		final ConcreteTransitionDelays delays;
		if (row < 0 || row >= panel.model.delays.length) {
			panel.model.selectIndex(-1);
		} else {
			panel.model.selectIndex(row);
			delays = panel.model.delays[row];

			// On a selectable row, a click left of the closest range's start pixel snaps to that
			// start, and one right of its end pixel snaps to the end; infinite ends map to pixel
			// 10 or the panel width. E.g. at 30 px per unit with range [2,5], x = 50 gives 1.67,
			// which snaps to 2.
			if(delays.isSelectable()) {
				final Range close = delays.getRanges().getClosestRange(value);
				final double first = panel.toPixel(close.start, 10);
				final double last  = panel.toPixel(close.end, panel.getWidth());
				final double mouse = e.getPoint().x;
				if(first >= mouse) {
					value = close.start;
				} else if(last <= mouse) {
					value = close.end;
				}
			}
		}

		// The old marker column is repainted before the change and the new one after it, so the
		// one-pixel selection line is erased and redrawn.
		panel.repaint((int)(panel.model.selectedValue * panel.pixelsPerUnit), 0,1,panel.getHeight());
		panel.model.selectValue(value);
		panel.repaint((int)(panel.model.selectedValue * panel.pixelsPerUnit), 0,1,panel.getHeight());
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		if (!panel.isEnabled()) {
			return;
		}

		final ConcreteTransitionDelays[] delays = panel.model.delays;

		// Add mouse to visual feedback
		if(panel.mousePoint != null) {
			panel.repaint((int)panel.mousePoint.getX()-1, 0,2,panel.getHeight());
		}
		panel.mousePoint = e.getPoint();
		panel.repaint((int)panel.mousePoint.getX(), 0, 1, panel.getHeight());

		// highlighting the selected range
		final double x = panel.mousePoint.getX();
		final int maxRow = delays.length;
		for(int i=0;i < maxRow;++i) {
			if(i >= panel.hovered.length) {
				break;
			}

			// Each row writes only the flag of its range closest to the cursor, and that flag is
			// true only when the cursor lies within the range's pixel span and on this row.
			final double value = (int)x/panel.pixelsPerUnit; // discrete
			final ConcreteTransitionDelays td = delays[i];
			Range r = td.getRanges().getClosestRange(value);
			final int rangeID = td.getRanges().getRanges().indexOf(r);

			final double first = panel.toPixel(r.start, 10);
			final double last  = panel.toPixel(r.end, panel.getWidth());

			final boolean hilite = (first <= x && x <= last) &&
					((int)(panel.mousePoint.getY() / panel.rowHeight)-1 == i);

			try
			{
				panel.hovered[i][rangeID] = hilite;
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				ex.printStackTrace();
				// TODO handle this exception
				// FIXME remove this try catch block
			}

			panel.repaint(0, i*panel.rowHeight,panel.getWidth(),panel.rowHeight);
		}
	}

	/**
	 * Drags give the same hover feedback; selection happens on release.
	 */
	@Override
	public final void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
}
