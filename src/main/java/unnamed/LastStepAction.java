package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the last step of the concrete trace. */
final class LastStepAction extends AbstractAction {
	private final SimulatorPane owner;

	LastStepAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.selectIndex(owner.traceListModel.getSize() - 1);
	}
}
