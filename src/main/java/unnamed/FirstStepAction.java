package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the initial state of the concrete trace. */
final class FirstStepAction extends AbstractAction {
	private final SimulatorPane owner;

	FirstStepAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.selectIndex(0);
	}
}
