/*
 * Exercises the concrete SimulatorPane on the train-gate example and on a small model written to a
 * temporary folder, using TalvitecApp helpers. start() gives the MainWindow, showExample loads a
 * model, waitFor polls a condition, onEdt runs on the event thread and answerDialogs installs a
 * handler for modal dialogs. The tests check the trace list model, the variable tree rows joined
 * by "|", and the delay chooser of the TraceController2. leaveNewModel runs after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.Range;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The concrete simulator of train-gate, with stepping, random runs and play behind the licence check. */
class SimulateConcreteTest {
	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	/**
	 * A KEY_TYPED event carries its character with VK_UNDEFINED as the key code. It is dispatched
	 * straight to the component with no real keyboard focus involved.
	 */
	static void type(JComponent c, char key) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
	}

	/** The concrete simulator showing the initial state of train-gate. */
	static SimulatorPane showTrainGate() throws Exception {
		SimulatorPane c = TalvitecApp.start().ganttTab;
		TalvitecApp.showExample("train-gate.xml", c);
		// The pane is ready when the trace has a single state, its first location belongs to
		// process 0 of the loaded system, and no variable tree row reads "{}".
		TalvitecApp.waitFor(30, () -> c.traceListModel.getSize() == 1
				&& c.traceListModel.getStateAt(0).getLocations()[0].getProcess() == c.systemHolder.get().getProcess(0)
				&& !TalvitecApp.treeRows(c.variableTree).contains("{}"));
		return c;
	}

	@Test
	void stepsRunsRandomlyPlaysAndPlots() throws Exception {
		SimulatorPane c = showTrainGate();
		MainWindow w = c.simulator;
		TraceController2 tc = c.transitionSimulation;
		TalvitecApp.onEdt(() -> {
			// Each of these five actions is expected to be disabled.
			for (AbstractAction a : List.of(tc.nextAction, tc.increaseAction, tc.decreaseAction, c.randomAction, c.toggleAutomaticTimeAction))
				assertFalse(a.isEnabled(), "the stand-in engine grants no licence");
			assertEquals("Globals|closed = 0|x = 0.0|y = 0.0|", TalvitecApp.treeRows(c.variableTree));
		});
		// View > Variables...: unchecking closed hides it.
		TalvitecApp.answerDialogs(d -> {
			if (!(d instanceof VariableSelectDialog v))
				return false;
			v.selected[0] = false;
			return TalvitecApp.click("OK").apply(d);
		});
		try {
			TalvitecApp.onEdt(() -> w.viewVariablesAction.actionPerformed(null));
		} finally {
			TalvitecApp.answerDialogs(null);
		}
		TalvitecApp.onEdt(() -> {
			assertEquals("Globals|x = 0.0|y = 0.0|", TalvitecApp.treeRows(c.variableTree));
			// The transition and its delay are chosen in the chooser, then taken (as Next does).
			tc.delayView.selectIndex(0);
			tc.delayView.selectValue(2.5);
			tc.nextAction.actionPerformed(null);
		});
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 3 && c.getCurrentStepIndex() == 2);
		TalvitecApp.onEdt(() -> {
			assertEquals("delay 2.5: Train.Far -> Train.Near {appr!; x = 0}, Gate.Open -> Gate.Lowering {appr?} -> (Train.Near, Gate.Lowering)",
					c.traceListModel.getElementAt(1).toString());
			assertEquals("Globals|x = 0.0|y = 2.5|", TalvitecApp.treeRows(c.variableTree));
			assertEquals("Gate.Lowering -> Gate.Closed {go!; closed = 1}, Train.Near -> Train.Cross {x >= 3; go?; x = 0}",
					tc.delayView.delays[0].getTransitionDescription());
			tc.increaseAction.actionPerformed(null);
			assertEquals(20, tc.getDelay());
			// The random run should reach at least 9 rows. A second call is expected to end it,
			// after which the trace selection has no task.
			c.randomAction.actionPerformed(null);
		});
		TalvitecApp.waitFor(20, () -> c.traceListModel.getSize() >= 9);
		TalvitecApp.onEdt(() -> c.randomAction.actionPerformed(null));
		TalvitecApp.waitFor(10, () -> c.traceSelection.task == null);

		// The typed keys act anywhere in the window: f first, a next, q prev, l last; p plays to the end.
		int last = TalvitecApp.onEdt(() -> c.traceListModel.getSize() - 1);
		// Each row holds the component that gets the key, the key, and the step index expected
		// after it. 'a' goes to the tabs rather than the list.
		Object[][] keys = { { c.traceList, 'f', 0 }, { w.tabs, 'a', 1 }, { c.traceList, 'l', last }, { c.traceList, 'q', last - 1 } };
		for (Object[] k : keys) {
			TalvitecApp.onEdt(() -> type((JComponent) k[0], (char) k[1]));
			TalvitecApp.onEdt(() -> assertEquals(k[2], c.getCurrentStepIndex(), "after " + k[1]));
		}
		// Playing starts from the first step with the slider at 0 and waits until the last step is
		// current.
		TalvitecApp.onEdt(() -> {
			c.firstAction.actionPerformed(null);
			c.slider.setValue(0);
			c.toggleAutomaticTimeAction.actionPerformed(null);
		});
		TalvitecApp.waitFor(20, () -> c.traceSelection.task == null && c.getCurrentStepIndex() == c.traceListModel.getSize() - 1);

		// A trajectory plot of y from the variables' popup menu, and the Gantt chart toggle.
		TalvitecApp.onEdt(() -> {
			// A right-button press with popupTrigger set on the last row, y, opens the popup. The
			// popup is the first element of the selected menu path, and its first item adds the
			// plot.
			int row = c.variableTree.getRowCount() - 1;
			Rectangle r = c.variableTree.getRowBounds(row);
			c.variableTree.dispatchEvent(new MouseEvent(c.variableTree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5,
					r.y + 5, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			JPopupMenu menu = (JPopupMenu) path[0];
			((JMenuItem) menu.getComponent(0)).doClick();
			menu.setVisible(false);
			assertTrue(c.trajectoryPane.isVisible());
			assertEquals("y", c.trajectoryPane.tabs.getTitleAt(0));
			assertEquals("y", w.getDocument().getConcretePlots().get(0).title);
			// The Gantt toggle is used twice, so its visibility ends as it began.
			boolean shown = c.ganttPaneParent.isVisible();
			w.showGanttAction.actionPerformed(null);
			assertEquals(!shown, c.ganttPaneParent.isVisible());
			assertEquals(!shown, w.showGanttChartItem.getState());
			w.showGanttAction.actionPerformed(null);
		});
	}

	/** A step into a location whose invariant bounds a clock that the step keeps offers no delay past it. */
	@Test
	void delaysKeepTheTargetInvariant(@TempDir Path dir) throws Exception {
		File model = dir.resolve("counter.xml").toFile();
		// From A, where x <= 2, to B the guard x >= 1 holds, and n is counted while x is reset. B
		// returns to A either keeping x or resetting it.
		Files.writeString(model.toPath(), """
				<nta><declaration>clock x; int[0,5] n;</declaration>
				<template><name>P</name><location id="a"><name>A</name><label kind="invariant">x &lt;= 2</label></location>
				<location id="b"><name>B</name></location><init ref="a"/>
				<transition><source ref="a"/><target ref="b"/><label kind="guard">x &gt;= 1</label><label kind="assignment">n = n + 1, x = 0</label></transition>
				<transition><source ref="b"/><target ref="a"/></transition>
				<transition><source ref="b"/><target ref="a"/><label kind="assignment">x = 0</label></transition></template>
				<system>system P;</system></nta>""");
		SimulatorPane c = TalvitecApp.start().ganttTab;
		TraceController2 tc = c.transitionSimulation;
		TalvitecApp.onEdt(() -> {
			c.simulator.openUri(model.toURI(), true);
			c.simulator.tabs.setSelectedComponent(c);
		});
		TalvitecApp.waitFor(30, () -> c.traceListModel.getSize() == 1 && tc.delayView.delays.length == 1
				&& c.traceListModel.getStateAt(0).getLocations()[0].getProcess().getName().equals("P"));
		TalvitecApp.onEdt(() -> {
			// In the initial state x is 0, so the guard and A's invariant leave delays from 1 to
			// 2.
			assertEquals(List.of(new Range(1, 2)), tc.delayView.delays[0].getRanges().getRanges());
			tc.delayView.selectIndex(0);
			tc.delayView.selectValue(1.5);
			tc.nextAction.actionPerformed(null);
		});
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 3 && c.getCurrentStepIndex() == 2);
		// Back to A, x (reset in B's step) may grow only to 2; reset again on the way, it bounds nothing.
		TalvitecApp.onEdt(() -> {
			// From B, the return that keeps x is bounded by A's invariant, while the return that
			// resets x is expected to offer 0 to 10.
			assertEquals(List.of(new Range(0, 2)), tc.delayView.delays[0].getRanges().getRanges());
			assertEquals(List.of(new Range(0, 10)), tc.delayView.delays[1].getRanges().getRanges());
		});
		// The chooser has room of its own: both rows show without a resize.
		JScrollPane rows = (JScrollPane) c.transitionView.getComponent(0);
		TalvitecApp.onEdt(() -> assertTrue(rows.getViewport().getHeight() >= rows.getViewport().getView().getPreferredSize().height));
	}

	/** A listener that notes the rows a list model reports added or removed, as "added 1..2". */
	static ListDataListener rowChanges(List<String> events) {
		// contentsChanged is ignored, so only added and removed intervals are recorded.
		return new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				events.add("added " + e.getIndex0() + ".." + e.getIndex1());
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				events.add("removed " + e.getIndex0() + ".." + e.getIndex1());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
			}
		};
	}

	/** A step taken from the first state of a longer trace reports just the rows after that state as replaced. */
	@Test
	void aStepFromAnEarlierStateReplacesTheRowsAfterIt() throws Exception {
		SimulatorPane c = showTrainGate();
		TraceController2 tc = c.transitionSimulation;
		// Each random transition adds two rows, so the trace grows from 1 to 3 and then to 5.
		TalvitecApp.onEdt(() -> c.startRandomTransition());
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 3);
		TalvitecApp.onEdt(() -> c.startRandomTransition());
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 5);
		List<String> events = new ArrayList<>();
		ListDataListener changes = rowChanges(events);
		// Yes is given to the question raised when a step from an earlier state would drop the
		// later ones.
		TalvitecApp.answerDialogs(TalvitecApp.click("Yes"));
		try {
			TalvitecApp.onEdt(() -> {
				c.traceListModel.addListDataListener(changes);
				c.selectIndex(0);
				tc.delayView.selectIndex(0);
				tc.delayView.selectValue(1.5);
				tc.takeTransition();
			});
			TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 3);
		} finally {
			TalvitecApp.answerDialogs(null);
			TalvitecApp.onEdt(() -> c.traceListModel.removeListDataListener(changes));
		}
		// Taking a step from state 0 of a 5-row trace removes rows 1..4 and adds the two new rows
		// 1..2.
		assertEquals(List.of("removed 1..4", "added 1..2"), events);
	}
}
