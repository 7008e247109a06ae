/*
 * Revalidates and repaints the chart body and header whenever the trace list gains, loses or
 * changes rows.
 */
package unnamed;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Resizes and repaints the chart when the trace it shows changes. */
final class MscListDataListener implements ListDataListener {
	private final MscScrollPane owner;

	MscListDataListener(MscScrollPane owner) {
		this.owner = owner;
	}

	private void update() {
		// Events can arrive before the body exists; then nothing is updated.
		if (owner.body != null) {
			owner.body.revalidate();
			owner.body.repaint();
			owner.header.repaint();
		}
	}

	@Override
	public final void intervalAdded(ListDataEvent e) {
		update();
	}

	@Override
	public final void intervalRemoved(ListDataEvent e) {
		update();
	}

	@Override
	public final void contentsChanged(ListDataEvent e) {
		update();
	}
}
