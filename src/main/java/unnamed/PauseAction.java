package unnamed;

import javax.swing.Action;

/**
 * The random run: each tick after a new step takes one random transition from the selected state.
 * The new state is selected when it arrives, and that asks for the next tick.
 */
final class PauseAction extends TimedTask {
	private final SimulatorPane owner;

	PauseAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void execute() {
		owner.startRandomTransition();
	}

	@Override
	public final void onActiveChanged(boolean active) {
		owner.randomAction.putValue(Action.SELECTED_KEY, active);
		owner.requestControlRefresh();
	}
}
