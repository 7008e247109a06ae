/*
 * Drives the Test Cases tab on a copy of the train-gate example that model and firstTestCode
 * rewrite by plain text replacement, adding test-code labels and TEST_PREFIX, TEST_POSTFIX,
 * TEST_FILENAME and TEST_FILEEXT comments. toggle finds the menu item that shows and hides the
 * tab, and combo finds a combo box by its first entry. Each test toggles the tab on, opens the
 * rewritten file, waits until systemHolder holds a value, then generates traces and saves them as
 * files whose contents are checked. The finally blocks clear the dialog handler and toggle the tab
 * off again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tools > Test Cases, generation by query, depth and edge behind the licence check, and the test code written. */
class GenerateTestsTest {
	@TempDir
	Path dir;

	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	/**
	 * Menus are searched left to right and items top to bottom, and the first TabToggleMenuItem
	 * found is returned.
	 */
	static TabToggleMenuItem toggle(MainWindow w) {
		JMenuBar bar = w.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) instanceof TabToggleMenuItem t)
					return t;
		}
		throw new AssertionError("no Test Cases item");
	}

	/** The combo box whose first entry is the text. */
	static JComboBox<?> combo(Container c, String first) {
		for (Component k : c.getComponents()) {
			// The first entry is compared with equals, so it must be that exact string; nested
			// containers are searched depth first.
			if (k instanceof JComboBox<?> b && b.getItemCount() > 0 && first.equals(b.getItemAt(0)))
				return b;
			if (k instanceof Container p && combo(p, first) != null)
				return combo(p, first);
		}
		return null;
	}

	/** train-gate with test code: a prefix, a postfix, file names, and code on two of Train's edges. */
	String model() throws Exception {
		String xml = new String(ClassLoader.getSystemResourceAsStream("com/talvitec/model/examples/train-gate.xml").readAllBytes());
		// String.replace changes nothing when its target is absent, so each target must match the
		// example's label text exactly, coordinates included.
		xml = xml.replace("<label kind=\"synchronisation\" x=\"-110\" y=\"-20\">appr!</label>",
				"<label kind=\"synchronisation\" x=\"-110\" y=\"-20\">appr!</label><label kind=\"testcode\">approach($(closed));</label>");
		xml = xml.replace("<label kind=\"synchronisation\" x=\"-20\" y=\"110\">leave!</label>",
				"<label kind=\"synchronisation\" x=\"-20\" y=\"110\">leave!</label><label kind=\"testcode\">leave($(nothing));</label>");
		// TEST_FILENAME tc- and TEST_FILEEXT .txt give the saved names tc-000.txt onwards, and the
		// prefix and postfix frame each test's code, as tc-000.txt shows.
		xml = xml.replace("system Train, Gate;", "/** TEST_PREFIX\nbegin($(closed));\n*/\n/** TEST_POSTFIX\nend();\n*/\n/** TEST_FILENAME tc- */\n/** TEST_FILEEXT .txt */\nsystem Train, Gate;");
		Path file = dir.resolve("tested.xml");
		Files.writeString(file, xml);
		return file.toUri().toString();
	}

	@Test
	void generatesTestsAndWritesTheirCode() throws Exception {
		MainWindow w = TalvitecApp.start();
		TestCasePanel t = w.simulatorTab;
		String uri = model();
		List<String> messages = new ArrayList<>();
		TalvitecApp.onEdt(() -> {
			toggle(w).doClick();
			assertTrue(w.tabs.indexOfComponent(t) >= 0);
			w.openUri(new java.net.URI(uri), true);
			w.tabs.setSelectedComponent(t);
		});
		try {
			TalvitecApp.waitFor(30, () -> w.systemHolder.get() != null);
			TalvitecApp.onEdt(() -> {
				for (LicensedAction a : List.of(t.addQueryAction, t.addDepthAction, t.addEdgeAction))
					assertFalse(a.isEnabled(), "the stand-in engine grants no licence");
				t.addQueryAction.actionPerformed(null);
				// The query trace covers 4 of the 7 edges, 2 of Train's 3 and 2 of Gate's 4, as
				// the statistics for row 1 spell out.
				assertEquals("[-- Query --, Trace coverage: 4/7]", t.tracesModel.toString());
				JList<?> list = TalvitecApp.find(t, JList.class);
				list.setSelectedIndex(1);
				assertEquals("Edges covered: 4/7 (57%)\n  Train: 2/3 (66%)\n  Gate: 2/4 (50%)\n", t.covStatistics.getText());
				// A double click sends the trace to the symbolic simulator.
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
				assertSame(((TraceCollector) t.tracesModel.get(1)).symbolicTrace, w.repository.getSymbolicTraceRepository().get());

				TalvitecApp.find(t, JTextField.class).setText("x");
				t.addDepthAction.actionPerformed(null);
				// A depth that is not a number resets the field to 20 and adds no trace, so the
				// list still holds only the query header and its one trace.
				assertEquals("20", TalvitecApp.find(t, JTextField.class).getText(), "a depth that is no number is reset and nothing runs");
				assertEquals(2, t.tracesModel.size());

				TalvitecApp.find(t, JTextField.class).setText("3");
				t.addDepthAction.actionPerformed(null);
				// Gate's edges one at a time: only Raising -> Open, which has no update, is left.
				combo(t, "All processes").setSelectedItem("Gate");
				t.addEdgeAction.actionPerformed(null);
				// Depth 3 adds a header and two traces that reach 6/7, and the edge search on Gate
				// adds a header and a single trace that completes the coverage at 7/7.
				assertEquals("[-- Query --, Trace coverage: 4/7, -- Depth --, Trace coverage: 6/7, Trace coverage: 6/7, -- Individual Edges --, Trace coverage: 7/7]",
						t.tracesModel.toString());
				t.showTotalCoverage.actionPerformed(null);
				assertTrue(t.covStatistics.getText().startsWith("Edges covered: 7/7 (100%)"), t.covStatistics.getText());
			});

			// The handler saves into the temp folder and collects message texts; one warning is
			// expected because $(nothing) cannot be resolved and is written as ???nothing???.
			TalvitecApp.answerDialogs(TalvitecApp.chooseFile(dir.toFile(), messages));
			TalvitecApp.onEdt(() -> t.saveTestCasesAction.actionPerformed(null));
			assertEquals(1, messages.size(), messages::toString);
			assertTrue(messages.get(0).contains("There were some variable parsing issues"), messages.get(0));
			assertFalse(w.problemsHolder.get().isEmpty());
			// tc-000 holds the query's trace: the prefix with closed read as 0, the code on
			// Train's appr! edge, then the postfix, each followed by a blank line.
			assertEquals("begin(0);\n\napproach(0);\n\nend();\n\n", Files.readString(dir.resolve("tc-000.txt")));
			String last = Files.readString(dir.resolve("tc-003.txt"));
			assertTrue(last.contains("approach(0);\n\nleave(???nothing???);"), last);

			TalvitecApp.onEdt(() -> {
				t.generateAll();
				assertEquals("Total Coverage: 7/7", t.tracesModel.lastElement());
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			TalvitecApp.onEdt(() -> toggle(w).doClick());
		}
		assertFalse(TalvitecApp.onEdt(() -> w.tabs.indexOfComponent(t) >= 0));
	}

	/** Opens train-gate with each text replaced by the one after it, generates the query's test and writes it; gives its code. */
	String firstTestCode(List<String> messages, String... replace) throws Exception {
		String xml = new String(ClassLoader.getSystemResourceAsStream("com/talvitec/model/examples/train-gate.xml").readAllBytes());
		// replace holds pairs, each text followed by its replacement, so its length must be even.
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replace(replace[i], replace[i + 1]);
		Path file = dir.resolve("tested.xml");
		Files.writeString(file, xml);
		MainWindow w = TalvitecApp.start();
		TestCasePanel t = w.simulatorTab;
		TalvitecApp.onEdt(() -> {
			toggle(w).doClick();
			w.openUri(file.toUri(), true);
			w.tabs.setSelectedComponent(t);
		});
		try {
			TalvitecApp.waitFor(30, () -> w.systemHolder.get() != null);
			TalvitecApp.answerDialogs(TalvitecApp.chooseFile(dir.toFile(), messages));
			TalvitecApp.onEdt(() -> {
				t.addQueryAction.actionPerformed(null);
				t.saveTestCasesAction.actionPerformed(null);
			});
		} finally {
			TalvitecApp.answerDialogs(null);
			TalvitecApp.onEdt(() -> toggle(w).doClick());
		}
		// Without TEST_FILENAME and TEST_FILEEXT the first file is named testcase-000.code.
		return Files.readString(dir.resolve("testcase-000.code"));
	}

	/** Adjacent placeholders both expand, an escaped one stays as written, and an empty one becomes a marker. */
	@Test
	void expandsAdjacentEscapedAndEmptyPlaceholders() throws Exception {
		List<String> messages = new ArrayList<>();
		String code = firstTestCode(messages, "int[0,1] closed;", "int[0,1] closed;\nint[0,9] k = 2;",
				"appr!</label>", "appr!</label><label kind=\"testcode\">none($());</label>",
				"system Train, Gate;", "/** TEST_PREFIX\nab($(closed)$(k))\n*/\n/** TEST_POSTFIX\nesc(\\$(closed)$(k))\n*/\nsystem Train, Gate;");
		// Traced: ab($(closed)$(k)) gives ab(02), with closed 0 and k 2; none($()) gives the
		// ?????? marker; in the postfix the backslash is dropped and $(closed) stays as text,
		// while the $(k) after it still expands to 2.
		assertEquals("ab(02)\n\nnone(??????);\n\nesc($(closed)2)\n\n", code);
		assertEquals(1, messages.size(), messages::toString);
		assertTrue(messages.get(0).contains("There were some variable parsing issues"), messages.get(0));
	}

	/** The enter code of an initial location reads the process's own variables. */
	@Test
	void initialEnterCodeReadsLocalVariables() throws Exception {
		List<String> messages = new ArrayList<>();
		String code = firstTestCode(messages, "<declaration>// x measures", "<declaration>int[0,9] n = 4;\n// x measures",
				"<name x=\"-200\" y=\"-30\">Far</name>", "<name x=\"-200\" y=\"-30\">Far</name><label kind=\"testcodeEnter\">far($(n));</label>");
		// Far's enter code reads the process's own n, declared as 4, and no warning is raised.
		assertEquals("far(4);\n\n", code);
		assertEquals(List.of(), messages);
	}
}
