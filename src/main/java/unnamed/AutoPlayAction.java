package unnamed;

import javax.swing.Action;

/** Plays the trace: each tick selects the next step, and the last step ends the play. */
final class AutoPlayAction extends TimedTask {
	private final SimulatorPane owner;

	AutoPlayAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void execute() {
		if (owner.getCurrentStepIndex() < owner.traceListModel.getSize() - 1)
			owner.selectNextTrace();
		else
			owner.traceSelection.toggleTask(null);
	}

	@Override
	public final void onActiveChanged(boolean active) {
		owner.toggleAutomaticTimeAction.putValue(Action.SELECTED_KEY, active);
		owner.requestControlRefresh();
	}
}
