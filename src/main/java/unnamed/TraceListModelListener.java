package unnamed;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Follows the concrete trace: steps added to it (a reset, a taken or random transition) select the
 * last one added, and any other change refreshes the controls.
 */
final class TraceListModelListener implements ListDataListener {
	private final SimulatorPane owner;

	TraceListModelListener(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void intervalAdded(ListDataEvent e) {
		owner.selectIndex(e.getIndex1());
		owner.requestControlRefresh();
	}

	@Override
	public final void intervalRemoved(ListDataEvent e) {
		owner.requestControlRefresh();
	}

	@Override
	public final void contentsChanged(ListDataEvent e) {
		owner.requestControlRefresh();
	}
}
