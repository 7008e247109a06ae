package unnamed;

import java.awt.event.ActionEvent;

/** Starts or stops the run of random transitions (key r). */
final class BackwardAction extends LicensedAction {
	private final SimulatorPane owner;

	BackwardAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.traceSelection.toggleTask(owner.randomState);
	}
}
