package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action of the strategy combo: hands the chosen strategy to the engine. */
final class ApplyStrategyAction extends AbstractAction {
	private final SimulatorPane owner;

	ApplyStrategyAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.applyStrategy();
	}
}
