/*
 * Tests saving and loading traces in both simulators, and exporting the symbolic trace's chart,
 * through their actions on the train-gate example. Each file dialog is answered by
 * TalvitecApp.chooseFile, which picks a file in JUnit's temporary directory. The texts of any
 * other dialog are collected in messages, and that dialog is closed. After each test a new model
 * is left behind, so the tests that follow start as the program does.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Traces saved and loaded through the simulators' Save and Open buttons, and the MSC exported. */
class TraceFileTest {
	/**
	 * JUnit gives each test its own empty directory, so file names such as "run" never clash
	 * between tests.
	 */
	@TempDir
	Path dir;
	/**
	 * Shared by every run call in one test; the tests check both its size and the order of its
	 * entries.
	 */
	final List<String> messages = new ArrayList<>();

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	/** Runs the action with its dialogs answered by choosing the file. */
	void run(AbstractAction action, File file) throws Exception {
		// The handler is set only for this one action and cleared in finally, so a failing action
		// cannot leave it answering the dialogs of later tests.
		TalvitecApp.answerDialogs(TalvitecApp.chooseFile(file, messages));
		try {
			// A modal dialog opened here blocks inside invokeAndWait, but the modal loop keeps
			// running events, so the handler queued when the dialog opens still answers it.
			TalvitecApp.onEdt(() -> action.actionPerformed(null));
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}

	@Test
	void symbolicTraceIsSavedLoadedAndExported() throws Exception {
		// Taking transition 0 twice gives a trace of three states and two transitions.
		SymbolicSimulatorTab s = SimulateSymbolicTest.showTrainGate();
		SimulateSymbolicTest.take(s, 0);
		SimulateSymbolicTest.take(s, 0);
		// Saved under "run", but the file is read back as run.xtr, so the save adds the extension.
		run(s.saveTraceAction, dir.resolve("run").toFile());
		List<String> lines = Files.readAllLines(dir.resolve("run.xtr"));
		assertEquals(6, lines.size(), "3 states, 2 transitions and the end mark");
		assertEquals(".", lines.get(5));

		// A fresh trace, then the saved one loaded over it.
		TalvitecApp.onEdt(() -> s.simulator.refreshSystem());
		// After refreshSystem the trace falls back to its single start state, so the load below
		// has a different trace to replace.
		TalvitecApp.waitFor(30, () -> s.traceModel.getSize() == 1);
		run(s.loadTraceAction, dir.resolve("run.xtr").toFile());
		TalvitecApp.onEdt(() -> {
			// Five entries, the three states and two transitions, with the first selected and the
			// last state in the format traceFormat gives.
			assertEquals(5, s.traceModel.getSize());
			assertEquals(0, s.getCurrentStepIndex());
			assertEquals("(Train.Cross, Gate.Closed)", ((SymbolicState) s.traceModel.getItem(4)).traceFormat());
			assertTrue(s.saveTraceAction.isEnabled());
		});

		// Content that the loader must refuse; none.xtr is never written, so the second load fails
		// on a missing file.
		Files.writeString(dir.resolve("bad.xtr"), "S 0 0 | 0 | x>=0 | \nT 7:7\n");
		run(s.loadTraceAction, dir.resolve("bad.xtr").toFile());
		run(s.loadTraceAction, dir.resolve("none.xtr").toFile());
		// Each failed load shows exactly one message dialog, in the order of the loads.
		assertEquals(2, messages.size(), messages::toString);
		assertTrue(messages.get(0).contains("Not a valid trace file."), messages.get(0));
		assertTrue(messages.get(1).contains("File not found: " + dir.resolve("none.xtr")), messages.get(1));
		assertEquals(5, (int) TalvitecApp.onEdt(() -> s.traceModel.getSize()), "a failed load keeps the trace");

		// The MSC popup's Export...: the FreeHEP dialog is given a file and confirmed.
		File exportDir = Main.getExportDir();
		File msc = dir.resolve("msc.eps").toFile();
		// Types the target path into the first text field of the export dialog and presses OK; if
		// there is no OK button, the handler returns false and the dialog is closed and recorded
		// as unexpected.
		TalvitecApp.answerDialogs(d -> {
			TalvitecApp.find(d, JTextField.class).setText(msc.getPath());
			return TalvitecApp.click("OK").apply(d);
		});
		try {
			TalvitecApp.onEdt(() -> s.exportAction.actionPerformed(null));
		} finally {
			TalvitecApp.answerDialogs(null);
			Main.setExportDir(exportDir);
		}
		// The file must begin with the PostScript header, so the export wrote an EPS file to the
		// path that was typed.
		assertTrue(Files.readString(msc.toPath()).startsWith("%!PS-Adobe"));
	}

	@Test
	void concreteTraceIsSavedAndLoaded() throws Exception {
		SimulatorPane c = SimulateConcreteTest.showTrainGate();
		TraceController2 tc = c.transitionSimulation;
		TalvitecApp.onEdt(() -> {
			// Selects transition 0 with a delay of 1.5, so the trace grows to three entries, the
			// middle one being the delayed transition.
			tc.delayView.selectIndex(0);
			tc.delayView.selectValue(1.5);
			tc.takeTransition();
		});
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 3);
		// Saved under "run" and loaded back below as run.uctr, so this save adds the ".uctr"
		// extension.
		run(c.saveTraceAction, dir.resolve("run").toFile());
		// A random transition grows the trace to five entries, so the load must replace it and
		// bring it back to three.
		TalvitecApp.onEdt(() -> c.startRandomTransition());
		TalvitecApp.waitFor(10, () -> c.traceListModel.getSize() == 5);
		run(c.loadTraceAction, dir.resolve("run.uctr").toFile());
		TalvitecApp.onEdt(() -> {
			assertEquals(List.of(), messages);
			assertEquals(3, c.traceListModel.getSize());
			assertEquals("delay 1.5: Train.Far -> Train.Near {appr!; x = 0}, Gate.Open -> Gate.Lowering {appr?} -> (Train.Near, Gate.Lowering)",
					c.traceListModel.getElementAt(1).toString());
		});
	}

	/** An empty concrete trace loads over the start, and a saved trace loads over the empty one. */
	@Test
	void concreteTraceLoadsOverAnEmptyOne() throws Exception {
		SimulatorPane c = SimulateConcreteTest.showTrainGate();
		run(c.saveTraceAction, dir.resolve("start").toFile());
		// A trace with no steps; loading it leaves the list empty, a case the following load must
		// also handle.
		Files.writeString(dir.resolve("empty.uctr"), "{\"steps\":[]}");
		run(c.loadTraceAction, dir.resolve("empty.uctr").toFile());
		assertEquals(0, (int) TalvitecApp.onEdt(() -> c.traceListModel.getSize()));
		run(c.loadTraceAction, dir.resolve("start.uctr").toFile());
		TalvitecApp.onEdt(() -> {
			assertEquals(List.of(), messages);
			// Loading the saved start over the empty trace gives its single entry back, selected.
			assertEquals(1, c.traceListModel.getSize());
			assertEquals(0, c.getCurrentStepIndex());
		});
	}
}
