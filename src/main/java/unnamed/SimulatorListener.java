package unnamed;

/** Marks the edges of the transition chosen in the delay panel once the choice changes. */
final class SimulatorListener implements VariableListener {
	private final SimulatorPane owner;

	SimulatorListener(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void onAdd(DelayChoiceModel model) {
	}

	@Override
	public final void onRemove(DelayChoiceModel model) {
	}

	@Override
	public final void onChange(DelayChoiceModel model) {
	}

	@Override
	public final void onSelect(DelayChoiceModel model) {
	}

	@Override
	public final void onClear(DelayChoiceModel model) {
		owner.requestEdgeRefresh();
	}
}
