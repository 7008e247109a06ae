/*
 * Takes two transitions in the symbolic simulator on the train-gate model, then drives the
 * coverage menu. Marking visited elements enables the report, whose table gives per-template and
 * whole-system counts. Switching to the heat map deselects the plain marks, and unchecking the
 * heat map turns coverage off. The finally block resets both toggles so later tests start without
 * coverage.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** View > Coverage in the symbolic simulator: visited marks, the heat map and the coverage report. */
class CoverageReportTest {
	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void marksVisitedElementsAndReportsTheirCoverage() throws Exception {
		SymbolicSimulatorTab s = SimulateSymbolicTest.showTrainGate();
		MainWindow w = s.simulator;
		SimulateSymbolicTest.take(s, 0);
		// Each call takes the first enabled transition, so the trace has two steps.
		SimulateSymbolicTest.take(s, 0);
		try {
			TalvitecApp.onEdt(() -> {
				assertTrue(w.coverageMenu.isEnabled());
				// The report stays disabled until visited elements are marked.
				assertFalse(w.showCoverage.isEnabled());
				w.markVisited.doClick();
				assertTrue(w.showCoverage.isEnabled());
				TemplateView train = (TemplateView) s.processPanels[0].view;
				assertEquals(DisplayMode.NORMAL, train.elements.mode);
				assertEquals(3, train.getXPositions().size(), "Far, Near and Cross visited");

				w.showCoverage.doClick();
				CoverageTable report = null;
				for (Frame f : Frame.getFrames())
					if (f instanceof CoverageTable t && t.isShowing())
						report = t;
				assertNotNull(report);
				// The frame is disposed at once, and its title and table model are read
				// afterwards.
				report.dispose();
				assertEquals("2-step Coverage", report.getTitle());
				// Percentages are truncated: 2/3 gives 66 and 6/7 gives 85. The system row adds
				// the templates: 3 + 3 = 6 of 3 + 4 = 7, and 2 + 2 = 4 of 7.
				String[][] rows = { { "Train", "3/3 (100%)", "2/3 (66%)" }, { "Gate", "3/4 (75%)", "2/4 (50%)" }, { "system", "6/7 (85%)", "4/7 (57%)" } };
				for (int r = 0; r < rows.length; r++)
					for (int c = 0; c < 3; c++)
						assertEquals(rows[r][c], report.model.getValueAt(r, c));

				// The heat map replaces the visited marks, and unchecking it turns coverage off.
				w.markVisitedHeatmap.doClick();
				// Choosing the heat map deselects the plain visited marks.
				assertFalse(w.markVisited.isSelected());
				assertEquals(DisplayMode.HEATMAP, train.elements.mode);
				w.markVisitedHeatmap.doClick();
				assertEquals(DisplayMode.DISABLED, train.elements.mode);
				assertFalse(w.showCoverage.isEnabled());
			});
		} finally {
			TalvitecApp.onEdt(() -> {
				w.markVisited.setSelected(false);
				w.markVisitedHeatmap.setSelected(false);
				// The coverage display is refreshed after both toggles are cleared, so the views
				// go back to the state with coverage off.
				s.updateCoverage();
			});
		}
	}
}
