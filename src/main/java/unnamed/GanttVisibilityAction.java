package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows or hides the Gantt chart of the concrete simulator, with the View menu's check mark. */
final class GanttVisibilityAction extends AbstractAction {
	private final SimulatorPane owner;

	GanttVisibilityAction(SimulatorPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final boolean show = !owner.ganttPaneParent.isVisible();
		owner.ganttPaneParent.setVisible(show);
		owner.simulator.showGanttChartItem.setState(show);
		if (show && owner.ganttModel != null)
			owner.ganttPane.refreshAll();
		owner.revalidate();
	}
}
