package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action of the strategy combo: hands the chosen strategy to the engine. */
final class ResetAction2 extends AbstractAction {
	private final SimulatorPane owner;

	ResetAction2(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.applyStrategy();
	}
}
