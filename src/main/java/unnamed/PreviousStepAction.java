package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the step before the current one; at the first step nothing happens. */
final class PreviousStepAction extends AbstractAction {
	private final SimulatorPane owner;

	PreviousStepAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final int i = owner.getCurrentStepIndex();
		if (i > 0)
			owner.selectIndex(i - 1);
	}
}
