/*
 * Tests the Check action of the queries tab on bundled examples opened through EditQueriesTest.
 * Each test runs inside EditQueriesTest.restoring and sets a dialog handler that records what
 * opens. The helpers call verifySelectedQueries directly, so they skip the licence check that
 * Check runs first. They read results back from the panel's components by position: the status
 * list is in the bottom of the split pane, and the status icon is on the fourth child of a
 * rendered row. The last test runs a VerifyWorker with an Engine subclass that fails every query
 * with LicenseMissingException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.engine.SwingFuture;
import com.talvitec.engine.protocol.LicenseMissingException;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue.Status;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/** Check asks for a licence first; behind the check the selected queries are verified in the dialog. */
class VerifyQueriesTest {
	/** Starts verifySelectedQueries (the step after the licence check) on the selected rows; returns its dialog once shown. */
	static VerifierDialog startVerifying(QueryPanel p, int... rows) throws Exception {
		// The dialog that is in place before the run, so the wait below finds the new one and not
		// one that an earlier run left.
		VerifierDialog before = p.verificationDialog;
		TalvitecApp.onEdt(() -> p.queryJList.setSelectedIndices(rows));
		// Queued rather than run with invokeAndWait, so the test thread stays free to poll while
		// whatever verifySelectedQueries opens is showing.
		EventQueue.invokeLater(p::verifySelectedQueries);
		TalvitecApp.waitFor(20, () -> p.verificationDialog != before && p.verificationDialog != null);
		return p.verificationDialog;
	}

	static void verify(QueryPanel p, int... rows) throws Exception {
		VerifierDialog d = startVerifying(p, rows);
		// The dialog field is cleared when the run ends; up to 60 seconds is allowed for all the
		// selected queries.
		TalvitecApp.waitFor(60, () -> d.dialog == null);
	}

	/** The lines of the status list below the queries. */
	static List<String> log(QueryPanel p) throws Exception {
		return TalvitecApp.onEdt(() -> logLines(p));
	}

	/** The same, read on the event thread. */
	static List<String> logLines(QueryPanel p) {
		// Found by position: the bottom of the split pane holds the status list as its second
		// child, inside a scroll pane, and a change in that layout fails here with a
		// ClassCastException.
		Container bottom = (Container) ((JSplitPane) p.getComponent(0)).getBottomComponent();
		ListModel<?> m = ((JList<?>) ((JScrollPane) bottom.getComponent(1)).getViewport().getView()).getModel();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < m.getSize(); i++)
			lines.add(String.valueOf(m.getElementAt(i)));
		return lines;
	}

	static Object statusIcon(QueryPanel p, Query q) {
		// Renders q as an unselected row 0 and takes the icon from the label that is the row's
		// fourth child.
		Container row = (Container) p.queryJList.getCellRenderer().getListCellRendererComponent(p.queryJList, q, 0, false, false);
		return ((JLabel) row.getComponent(3)).getIcon();
	}

	@Test
	void checkAsksForALicenceAndVerificationReportsEachQuery() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("train-gate.xml");
			List<String> dialogs = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				String title = ((JDialog) d).getTitle();
				dialogs.add(title);
				// Verification dialogs are left to run; any other dialog is answered with Cancel,
				// and one without a Cancel button returns false, so it is closed and recorded.
				return title.equals("Verification") || TalvitecApp.click("Cancel").apply(d);
			});
			try {
				// Selects rows 0 to 4 inclusive, the five queries of train-gate.
				TalvitecApp.onEdt(() -> p.queryJList.setSelectionInterval(0, 4));
				TalvitecApp.onEdt(() -> p.checkQueryAction.actionPerformed(null));
				// Check with no licence opens the licence dialog, which the handler cancels.
				TalvitecApp.waitFor(30, () -> dialogs.contains(LicensePanel.getTitle()));
				assertNull(p.verificationDialog, "nothing is verified without a licence");

				// The log's length before the run, so only the lines of this run are checked.
				int logged = log(p).size();
				verify(p, 0, 1, 2, 3, 4);
				assertTrue(dialogs.contains("Verification"));
				QueryList queries = p.queryListModel.queries;
				TalvitecApp.onEdt(() -> {
					for (Query q : queries.getChildrenAs(Query.class))
						assertEquals(Status.Satisfied, q.getResult().getStatus(), q.getFormula());
					assertEquals(1, queries.get(4).getResult().getPlots().size(), "simulate gives a plot");
					// The icon must differ from the one for a new, unchecked Query.
					assertNotSame(statusIcon(p, queries.get(0)), statusIcon(p, new Query()), "the status icon shows the result");
				});
				List<String> log = log(p).subList(logged, log(p).size());
				assertEquals(5, log.stream().filter("Formula is satisfied."::equals).count(), log.toString());
				assertEquals("A[] not deadlock", log.get(12));
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}

	@Test
	void anErrorStopsTheRunAndCancelTurnsIntoKill() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("train-gate.xml");
			List<String> dialogs = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				String title = ((JDialog) d).getTitle();
				dialogs.add(title + ": " + TalvitecApp.texts(d));
				// Confirmations such as Kill Engine are answered with Yes, and other dialogs are
				// closed; every dialog counts as handled, so none is recorded as unexpected.
				if (!title.equals("Verification") && !TalvitecApp.click("Yes").apply(d))
					d.dispose();
				return true;
			});
			try {
				QueryList queries = p.queryListModel.queries;
				TalvitecApp.onEdt(() -> {
					// Query 0 refers to a name the model lacks; query 2 becomes a simulate query
					// with a very large bound, so its run lasts until it is stopped.
					queries.get(0).setFormulaAndComment("E<> Train.Nowhere", "");
					queries.get(2).setFormulaAndComment("simulate[<=1000000000000; 1]{closed}", "");
				});
				// Query 0 fails, so query 1 is never run and stays Unchecked.
				verify(p, 0, 1);
				TalvitecApp.onEdt(() -> {
					assertEquals("error", queries.get(0).getResult().getStatusText());
					assertEquals(Status.Unchecked, queries.get(1).getResult().getStatus(), "the run stops at the error");
				});
				assertTrue(log(p).contains("Error: unknown name 'Train.Nowhere'\n"), log(p).toString());
				assertTrue(dialogs.stream().anyMatch(d -> d.startsWith("Error") && d.contains("Train.Nowhere")), dialogs.toString());

				// Closing the window cancels the long run; the button then kills the engine once confirmed.
				VerifierDialog d = startVerifying(p, 2);
				TalvitecApp.waitFor(20, () -> d.dialog != null && d.dialog.isShowing());
				TalvitecApp.onEdt(() -> {
					d.dialog.dispatchEvent(new WindowEvent(d.dialog, WindowEvent.WINDOW_CLOSING));
					TalvitecApp.button(d.dialog, "Kill").doClick();
				});
				// Check turns disabled once the engine is gone, which tells the wait that the kill
				// took effect.
				TalvitecApp.waitFor(30, () -> d.dialog == null && !p.checkQueryAction.isEnabled());
				assertTrue(dialogs.stream().anyMatch(t -> t.startsWith("Kill Engine")), dialogs.toString());
				assertTrue(log(p).contains("Verification was cancelled.\n"));
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}

	/** Verification of an edited model ends when the engine cannot be reached to compile it. */
	@Test
	void verificationEndsWhenTheEngineCannotBeReached() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("lamp.xml");
			List<String> dialogs = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				String title = ((JDialog) d).getTitle();
				dialogs.add(title + ": " + TalvitecApp.texts(d));
				if (!title.equals("Verification"))
					d.dispose();
				return true;
			});
			// Inner resource, so it closes first: the engine's connections are put back and it
			// connects again before restoring runs.
			try (AutoCloseable unreachable = TalvitecApp.unreachableEngine()) {
				TalvitecApp.onEdt(() -> p.queryListModel.queries.get(0).setFormulaAndComment("E<> Lamp.Low", ""));
				VerifierDialog d = startVerifying(p, 0);
				try {
					TalvitecApp.waitFor(30, () -> d.dialog == null);
				} finally {
					// Closed for the tests that follow should it still wait.
					TalvitecApp.onEdt(() -> d.closeDialog());
				}
				// The engine on the closed port cannot be reached, and the run ends with this
				// error dialog.
				assertTrue(dialogs.stream().anyMatch(t -> t.contains("The engine cannot be started")), dialogs.toString());
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}

	@Test
	void aLicenceRefusedWhileVerifyingAsksForALicence() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("lamp.xml");
			MainWindow w = p.appContext;
			// Options come from the window's engine, option settings succeed at once, and every
			// query fails with LicenseMissingException.
			Engine refusing = new Engine() {
				@Override
				public SwingFuture<EngineOptions> getOptions() {
					return w.engine.getOptions();
				}

				@Override
				public SwingFuture<Void> setOptionSettings(EngineSettings settings) {
					return SwingFuture.completedFuture(null);
				}

				@Override
				public SwingFuture<QueryResult> query(TalvitecSystem system, Query query, QueryFeedback feedback) {
					SwingFuture<QueryResult> f = new SwingFuture<>();
					f.completeExceptionally(new LicenseMissingException("no licence"));
					return f;
				}
			};
			List<String> dialogs = new ArrayList<>();
			TalvitecApp.answerDialogs(d -> {
				dialogs.add(((JDialog) d).getTitle());
				d.dispose();
				return true;
			});
			try {
				TalvitecApp.onEdt(() -> {
					ArrayList<Query> one = new ArrayList<>(List.of(p.queryListModel.queries.get(0)));
					// The worker is given the refusing engine in place of the window's own, for
					// one query on a clone of the document.
					new VerifyWorker(new VerifierDialog(w, one, w.getDocumentClone()), refusing).execute();
				});
				TalvitecApp.waitFor(30, () -> dialogs.contains(LicensePanel.getTitle()));
				// An extra half second, so any error dialog that would follow the licence dialog
				// has time to open before the list is compared.
				Thread.sleep(500);
				assertEquals(List.of(LicensePanel.getTitle()), dialogs, "no error dialog");
			} finally {
				TalvitecApp.answerDialogs(null);
			}
		}
	}
}
