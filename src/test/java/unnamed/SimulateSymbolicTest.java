/*
 * Exercises the SymbolicSimulatorTab on the train-gate example through the same TalvitecApp
 * helpers. take() asks the engine for the transitions of the current state, applies one on the
 * event thread and waits for the trace to grow by two rows. The tests check states by their
 * traceFormat text and the variable tree rows, which list the globals and then the clock
 * constraints. They also cover the navigation and play actions, the question before dropping later
 * steps, the list events of a replaced tail, and opening another model while a start request is
 * still open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The symbolic simulator of train-gate, with stepping behind the licence check. */
class SimulateSymbolicTest {
	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	static SymbolicSimulatorTab showTrainGate() throws Exception {
		MainWindow w = TalvitecApp.start();
		SymbolicSimulatorTab s = w.verificationTab;
		TalvitecApp.showExample("train-gate.xml", s);
		TalvitecApp.waitFor(30, () -> started(s));
		return s;
	}

	/** Whether the tab shows the start of a trace of the system it holds. */
	static boolean started(SymbolicSimulatorTab s) {
		// The tab has started when its trace has one row, a current state is set, and that state's
		// first location belongs to process 0 of the loaded system.
		return s.traceModel.getSize() == 1 && s.currentState != null
				&& s.currentState.getLocations()[0].getProcess() == s.systemHolder.get().getProcess(0);
	}

	/** Takes the engine's i-th transition from the selected state, as Take does. */
	static void take(SymbolicSimulatorTab s, int i) throws Exception {
		// The engine future is joined on the test thread, and only currentState is read on the
		// event thread, so take must not be called on the event thread.
		List<SymbolicTransition> ts = s.simulator.engine.getTransitions(s.systemHolder.get(), TalvitecApp.onEdt(() -> s.currentState)).join();
		int size = TalvitecApp.onEdt(() -> s.traceModel.getSize());
		assertTrue(TalvitecApp.onEdt(() -> s.applyTransition(ts.get(i))));
		// Each step adds a transition row and a state row, which is why the wait is for two more
		// rows and the target as the current state.
		TalvitecApp.waitFor(10, () -> s.traceModel.getSize() == size + 2 && s.currentState == ts.get(i).getTarget());
	}

	@Test
	void stepsReplaysAndShowsTheVariables() throws Exception {
		SymbolicSimulatorTab s = showTrainGate();
		TalvitecApp.onEdt(() -> {
			assertEquals("(Train.Far, Gate.Open)", s.currentState.traceFormat());
			assertEquals("Globals|closed = 0|Constraints|x>=0|y>=0|", TalvitecApp.treeRows(s.variableTree));
			for (LicensedAction a : List.of(s.stepAction, s.firstAction, s.replayAction, s.randomAction))
				assertFalse(a.isEnabled(), "the stand-in engine grants no licence");
		});
		// Two steps give 5 rows, with the last state at index 4.
		take(s, 0);
		take(s, 0);
		TalvitecApp.onEdt(() -> {
			assertEquals("(Train.Cross, Gate.Closed)", s.currentState.traceFormat());
			assertEquals("Globals|closed = 1|Constraints|x>=0|x<=5|y>=0|", TalvitecApp.treeRows(s.variableTree));
			assertTrue(s.saveTraceAction.isEnabled());
			s.prevAction.actionPerformed(null);
			assertEquals(3, s.getCurrentStepIndex());
			s.firstAction.actionPerformed(null);
			assertEquals(0, s.getCurrentStepIndex());
			s.nextAction.actionPerformed(null);
			// The last action is reached through the action map, as it has no field of its own.
			s.getActionMap().get("last").actionPerformed(null);
			assertEquals(4, s.getCurrentStepIndex());
			s.firstAction.actionPerformed(null);
			s.slider.setValue(s.slider.getMinimum());
			s.replayAction.actionPerformed(null);
			assertTrue(s.replayButton.isSelected());
		});
		TalvitecApp.waitFor(10, () -> s.playTimer == null);
		TalvitecApp.onEdt(() -> {
			assertEquals(4, s.getCurrentStepIndex(), "replay runs to the end of the trace");
			assertFalse(s.replayButton.isSelected());
		});

		// Random play picks among the listed transitions; unlicensed, the list is filled here.
		List<SymbolicTransition> ts = s.simulator.engine.getTransitions(s.systemHolder.get(), TalvitecApp.onEdt(() -> s.currentState)).join();
		TalvitecApp.onEdt(() -> {
			s.choiceModel = new TransitionListModel(ts);
			s.choiceList.setModel(s.choiceModel);
			s.randomAction.actionPerformed(null);
		});
		TalvitecApp.waitFor(10, () -> s.playTimer == null);
		TalvitecApp.onEdt(() -> {
			assertEquals(7, s.traceModel.getSize(), "one random step, then no choice is listed unlicensed");
			assertEquals("(Train.Far, Gate.Raising)", s.currentState.traceFormat());
		});

		// View > Variables... and View > Processes...: unchecking the first entry hides it.
		TalvitecApp.answerDialogs(d -> {
			if (!(d instanceof VariableSelectDialog v))
				return false;
			v.selected[0] = false;
			return TalvitecApp.click("OK").apply(d);
		});
		try {
			TalvitecApp.onEdt(() -> {
				s.simulator.viewVariablesAction.actionPerformed(null);
				// The same handler unchecks entry 0 in both dialogs. Hiding closed, the only
				// global, removes the Globals heading, and the first process panel is hidden.
				assertEquals("Constraints|x>=2|y>=0|y<=2|", TalvitecApp.treeRows(s.variableTree));
				s.simulator.viewProcessesAction.actionPerformed(null);
				assertFalse(s.processPanels[0].isVisible());
				assertTrue(s.processPanels[1].isVisible());
			});
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}

	@Test
	void aStepInTheMiddleAsksBeforeDroppingTheRest() throws Exception {
		SymbolicSimulatorTab s = showTrainGate();
		take(s, 0);
		take(s, 0);
		// Step 2 is the middle state of the 5-row trace, so a new step from it would drop rows 3
		// and 4.
		TalvitecApp.onEdt(() -> s.selectStep(2));
		List<SymbolicTransition> ts = s.simulator.engine.getTransitions(s.systemHolder.get(), TalvitecApp.onEdt(() -> s.currentState)).join();
		TalvitecApp.answerDialogs(TalvitecApp.click("No"));
		try {
			assertFalse(TalvitecApp.onEdt(() -> s.applyTransition(ts.get(0))));
			assertEquals(5, (int) TalvitecApp.onEdt(() -> s.traceModel.getSize()));
			TalvitecApp.answerDialogs(TalvitecApp.click("Yes"));
			// After No, applyTransition returns false and the trace keeps its 5 rows. After Yes,
			// rows 3 and 4 are replaced by the new transition and state, so the size stays 5 and
			// the new state is at index 4.
			assertTrue(TalvitecApp.onEdt(() -> s.applyTransition(ts.get(0))));
			TalvitecApp.onEdt(() -> {
				assertEquals(5, s.traceModel.getSize(), "the steps after the chosen state are replaced");
				assertEquals(4, s.getCurrentStepIndex());
			});
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}

	/** A step from an earlier state reports just the rows after that state as replaced, and a fresh start all rows. */
	@Test
	void aStepInTheMiddleReportsTheReplacedRows() throws Exception {
		SymbolicSimulatorTab s = showTrainGate();
		take(s, 0);
		take(s, 0);
		List<String> events = new ArrayList<>();
		ListDataListener changes = SimulateConcreteTest.rowChanges(events);
		TalvitecApp.onEdt(() -> {
			s.traceModel.addListDataListener(changes);
			s.selectStep(2);
		});
		List<SymbolicTransition> ts = s.simulator.engine.getTransitions(s.systemHolder.get(), TalvitecApp.onEdt(() -> s.currentState)).join();
		TalvitecApp.answerDialogs(TalvitecApp.click("Yes"));
		try {
			assertTrue(TalvitecApp.onEdt(() -> s.applyTransition(ts.get(0))));
			TalvitecApp.onEdt(() -> s.simulator.refreshSystem());
			TalvitecApp.waitFor(30, () -> s.traceModel.getSize() == 1);
		} finally {
			TalvitecApp.answerDialogs(null);
			TalvitecApp.onEdt(() -> s.traceModel.removeListDataListener(changes));
		}
		// The step from state 2 removes and adds rows 3..4. refreshSystem then starts over,
		// removing all 5 rows and adding the single start row.
		assertEquals(List.of("removed 3..4", "added 3..4", "removed 0..4", "added 0..0"), events);
	}

	@Test
	void openingAnotherModelWhileTheStartIsOpenShowsNoError() throws Exception {
		SymbolicSimulatorTab s = showTrainGate();
		// Only dialogs recorded after this point are checked.
		int shown = TalvitecApp.unexpectedDialogs.size();
		// The handler answers no dialog.
		TalvitecApp.answerDialogs(d -> false);
		try {
			// Sent while the engine restarts, the start that reset() sends is still open when opening lamp kills the session.
			TalvitecApp.onEdt(() -> {
				// Disconnecting, resetting and opening lamp run in one event-thread task, so the
				// start request from reset() is still open when the new model is opened.
				TalvitecApp.window.engine.forceDisconnect();
				s.reset();
				TalvitecApp.window.openUri(ClassLoader.getSystemResource("com/talvitec/model/examples/lamp.xml").toURI(), true);
			});
			TalvitecApp.waitFor(30, () -> started(s));
			TalvitecApp.settle();
			assertEquals(List.of(), TalvitecApp.unexpectedDialogs.subList(shown, TalvitecApp.unexpectedDialogs.size()));
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}
}
