/*
 * Verifies the fourth query of train-gate.xml and opens the Plot Composer from the main window.
 * Its first series is ticked by a synthetic click, and its data is saved to a CSV in a temporary
 * folder through an automatically answered file chooser. A second verification must add its result
 * to the still-open composer, which is disposed at the end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Plot Composer lists the queries' plots; ticked series make up the composite plot, whose data can be saved. */
class PlotComposerTest {
	@Test
	void tickedSeriesMakeTheCompositePlot(@TempDir Path dir) throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("train-gate.xml");
			MainWindow w = p.appContext;
			// A file chooser saves to composite.csv in the temporary folder; the Verification
			// dialog is left open.
			TalvitecApp.answerDialogs(d -> {
				JFileChooser c = FileChooserTest.find(d);
				if (c != null) {
					c.setSelectedFile(dir.resolve("composite.csv").toFile());
					c.approveSelection();
				}
				else if (!((JDialog) d).getTitle().equals("Verification"))
					d.dispose(); // the feedback shown after a single query
				return true;
			});
			PlotComposer composer = null;
			try {
				VerifyQueriesTest.verify(p, 4);
				TalvitecApp.onEdt(() -> w.plotsAction.actionPerformed(null));
				// The composer is the showing PlotComposer among all frames.
				for (Frame f : Frame.getFrames())
					if (f instanceof PlotComposer c && c.isShowing())
						composer = c;
				assertNotNull(composer);
				PlotComposer pc = composer;
				TreeNode property = pc.rootNode.getChildAt(0);
				assertEquals(1, pc.rootNode.getChildCount(), "only queries with plots are listed");
				assertEquals("simulate[<=50; 1]{closed}", property.toString());
				// The series node sits three levels below the query's property node.
				DataSeriesNode run = (DataSeriesNode) property.getChildAt(0).getChildAt(0).getChildAt(0);
				assertEquals("run 1", run.toString());
				TalvitecApp.onEdt(() -> {
					TreePath path = new TreePath(run.getPath());
					pc.tree.makeVisible(path);
					Rectangle r = pc.tree.getPathBounds(path);
					// A click 2 px inside the row's bounds ticks the series, as a user's click
					// would.
					pc.tree.dispatchEvent(new MouseEvent(pc.tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
					assertTrue(run.isAdded());
					assertEquals("closed", pc.getTitle(), "the first series gives the composite its title");
					assertFalse(pc.dataSet.isEmpty());
					for (Component c : ((PlotState) pc.plotContainer).getComponentPopupMenu().getComponents())
						if (c instanceof JMenuItem i && i.getText().equals("Save plot data"))
							i.doClick();
				});
				String csv = Files.readString(dir.resolve("composite.csv"));
				// The CSV begins with the plot title header, the series header and the first point
				// (0.0,0.0).
				assertTrue(csv.startsWith("#### closed\n# run 1 #1\n0.0,0.0\n"), csv);

				VerifyQueriesTest.verify(p, 4);
				// The second run becomes a second child of the same property node.
				TalvitecApp.onEdt(() -> assertEquals(2, property.getChildCount(), "a new result joins the open composer"));
			} finally {
				TalvitecApp.answerDialogs(null);
				if (composer != null)
					TalvitecApp.onEdt(composer::dispose);
			}
		}
	}
}
