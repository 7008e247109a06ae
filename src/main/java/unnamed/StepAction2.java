package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the next step of the concrete trace. */
final class StepAction2 extends AbstractAction {
	private final SimulatorPane owner;

	StepAction2(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.selectNextTrace();
	}
}
