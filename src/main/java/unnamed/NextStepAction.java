package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the next step of the concrete trace. */
final class NextStepAction extends AbstractAction {
	private final SimulatorPane owner;

	NextStepAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.selectNextTrace();
	}
}
