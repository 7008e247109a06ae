package unnamed;

import java.awt.event.ActionEvent;

/** Starts or stops playing the trace forward from the selected step (key p). */
final class ForwardAction extends LicensedAction {
	private final SimulatorPane owner;

	ForwardAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.traceSelection.toggleTask(owner.stochasticState);
	}
}
