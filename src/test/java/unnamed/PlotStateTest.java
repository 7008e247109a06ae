/*
 * Tests PlotState, the plot component built from a DataSet2D, by building it with no owner around
 * small series from data() and reading its public fields: the ranges origin, max and rangeMin, the
 * tick steps xStep and yStep, and the scales set by painting. Log scales are switched through the
 * menu items of their actions, tick formatters come from formatFactory, and one test paints the
 * plot into an image. Another exports the data through ExportPlotDataAction, answering the file
 * chooser from the test thread. Each test builds its own plot and shares only the Main.mainOptions
 * that options() makes sure exist.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The built-in plot view: axis ranges, log scales, tick formats, painting and the data export. */
class PlotStateTest {
	@BeforeAll
	static void options() {
		// Options are created only when none are set, so options that an earlier test class left
		// in Main are kept.
		if (Main.mainOptions == null)
			Main.mainOptions = new MainOptions();
	}

	/**
	 * The xy values are read as alternating x, y pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last x. The type code goes to addData unchanged.
	 */
	static DataSet2D data(String type, double... xy) {
		final DataSet2D set = new DataSet2D("Plot", "time", "value");
		final Data2D d = set.addData("s", type);
		for (int i = 0; i < xy.length; i += 2)
			d.add(xy[i], xy[i + 1]);
		return set;
	}

	@Test
	void rangesFollowTheDataAndTheLogScales() {
		// The points (1,10), (10,0) and (100,1000) give x from 1 to 100 and y from 0 to 1000. The
		// span 99 has the order of magnitude 10, so the x step is 1, and the span 1000 gives a y
		// step of 100.
		final PlotState plot = new PlotState(null, data("pl", 1, 10, 10, 0, 100, 1000));
		assertEquals(1, plot.origin.x);
		assertEquals(100, plot.max.x);
		assertEquals(0, plot.origin.y);
		assertEquals(1, plot.xStep, "a tenth of the order of magnitude of the span 99");
		assertEquals(100, plot.yStep);
		assertEquals(plot.origin, plot.rangeMin);
		// The log of x maps the range 1..100 to 0..2, which shows a base 10 logarithm.
		plot.logX.getMenuItem().doClick();
		assertEquals(0, plot.origin.x);
		assertEquals(2, plot.max.x);
		// With log y, the remaining y values 10 and 1000 map to 1 and 3, so dataSet holds the
		// transformed copy while data keeps the raw values.
		plot.logYAction.getMenuItem().doClick();
		assertEquals(1, plot.origin.y, "the point at y 0 has no logarithm and is left out");
		assertEquals(3, plot.max.y);
		assertEquals(3, plot.dataSet.iterator().next().getMaximum().y, 1e-9);
		assertEquals(1000, plot.data.iterator().next().getMaximum().y, "the data itself is unchanged");
	}

	@Test
	void barsStartAtZeroAndKeepRoomForTheLastBar() {
		// The bars stand at x 0, 1 and 2 with y from 2 to 5. The y range is still expected to
		// start at 0, and the x range to end at 3, one unit past the last bar.
		final PlotState plot = new PlotState(null, data("b", 0, 2, 1, 5, 2, 3));
		assertEquals(0, plot.origin.y);
		assertEquals(3, plot.max.x);
		// A single point (4,7) has no span, and the expected ranges run from x 4 to 5 and from y 7
		// to 8.
		final PlotState flat = new PlotState(null, data("l", 4, 7));
		assertEquals(5, flat.max.x, "a single point gets a range one unit wide");
		assertEquals(8, flat.max.y);
	}

	@Test
	void tickFormatsFollowTheRange() {
		// A range of 0..0.5 should format 0.25 in plain notation. The comma is replaced so the
		// check holds whatever decimal separator the default locale uses.
		final PlotState small = new PlotState(null, data("l", 0, 0, 0.5, 1));
		assertEquals("0.25", small.formatFactory.createFormatter(small.max.x, small.origin.x, small.xStep).format(0.25).replace(',', '.'));
		// A range up to 3e6 is expected to switch to scientific notation, so 2e6 prints with an E.
		final PlotState large = new PlotState(null, data("l", 0, 0, 3e6, 1));
		assertTrue(large.formatFactory.createFormatter(large.max.x, large.origin.x, large.xStep).format(2e6).contains("E"));
	}

	/** The Number format menu offers the default language and English; the one chosen formats the ticks. */
	@Test
	void chosenNumberFormatFormatsTheTicks() {
		// The default locale is set before the plot is built because its formatter starts from the
		// default language. The finally block restores it so later tests keep their locale.
		final Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			final PlotState plot = new PlotState(null, data("l", 0, 0, 0.5, 1));
			assertEquals("0,25", plot.formatFactory.createFormatter(plot.max.x, plot.origin.x, plot.xStep).format(0.25));
			// The number format menu is looked up as the ninth popup entry by position, so a
			// change to the menu order breaks the cast or the text check that follows.
			final JMenu formats = (JMenu) plot.getComponentPopupMenu().getComponent(8);
			assertEquals("Number format", formats.getText());
			formats.getItem(1).doClick();
			assertEquals("0.25", plot.formatFactory.createFormatter(plot.max.x, plot.origin.x, plot.xStep).format(0.25));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** The y axis is sized for its tick labels, which stay short when all values are at most 0. */
	@Test
	void yAxisFitsItsTickLabels() {
		// A y minimum of -900000 needs a label wider than the string "-900000", while values from
		// -3e6 up to 0 should keep the axis under 100 pixels wide.
		final PlotState negative = new PlotState(null, data("l", 0, -900000, 1, 10));
		final PlotState belowZero = new PlotState(null, data("l", 1, -3e6, 2, 0));
		final FontMetrics fm = negative.getFontMetrics(negative.getFont());
		assertTrue(yAxis(negative).getPreferredSize().width > fm.stringWidth("-900000"), "room for the label of the y minimum");
		assertTrue(yAxis(belowZero).getPreferredSize().width < 100, "the y labels of 0 down to -3E6 are short");
	}

	/** The panel beside the plot area that shows the y axis ticks. */
	static PlotPanel yAxis(PlotState plot) {
		// This relies on the layout: the second child of the plot is a container whose first child
		// is the y axis panel.
		return (PlotPanel) ((Container) plot.getComponent(1)).getComponent(0);
	}

	@Test
	void paintsEverySeriesKind() throws Exception {
		// One data set holds four series of the type codes pl, b, ao and i, so that a single paint
		// covers each drawing path.
		final DataSet2D set = data("pl", 0, 0, 5, 8, 10, 4);
		set.addData("bars", "b").add(2, 3);
		final Data2D area = set.addData("area", "ao");
		area.add(1, 1);
		area.add(9, 2);
		final Data2D intervals = set.addData("intervals", "i");
		intervals.add(3, 1);
		intervals.add(4, 2);
		final PlotState plot = new PlotState(null, set);
		final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		final JFrame frame = new JFrame();
		// The frame is shown on the event thread first, so the plot is laid out at 400x300 before
		// it paints into the image of the same size.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(plot);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			plot.paint(image.getGraphics());
			plot.paint(image.getGraphics());
			frame.dispose();
		});
		// The pixel scan stops at the first pixel that has blue above 200 and red below 80.
		boolean blue = false;
		for (int x = 0; x < 400 && !blue; x++)
			for (int y = 0; y < 300 && !blue; y++)
				blue = new Color(image.getRGB(x, y)).getBlue() > 200 && new Color(image.getRGB(x, y)).getRed() < 80;
		assertTrue(blue, "the first series is drawn in its colour");
		assertTrue(plot.scaleX > 0 && plot.scaleY > 0);
	}

	@Test
	void exportsTheDataAsTextOrCsv(@TempDir Path dir) throws Exception {
		// The second series has an empty name. The expected output gives both series the first
		// series' name with a running number after a title line of four hashes.
		final DataSet2D set = data("l", 0, 1, 2, 3.5);
		set.addData("", "l").add(4, 5);
		final PlotState plot = new PlotState(null, set);
		final ExportPlotDataAction export = new ExportPlotDataAction(plot, "Save plot data");
		// A name ending in .txt gets space-separated pairs, while a name with no extension gets
		// .csv appended and commas, and no file named plot is made. Carriage returns are stripped
		// so the comparison holds with either line ending.
		save(export, dir.resolve("plot.txt").toFile());
		assertEquals("#### Plot\n# s #1\n0.0 1.0\n2.0 3.5\n# s #2\n4.0 5.0\n", Files.readString(dir.resolve("plot.txt")).replace("\r", ""));
		save(export, dir.resolve("plot").toFile());
		assertEquals("#### Plot\n# s #1\n0.0,1.0\n2.0,3.5\n# s #2\n4.0,5.0\n", Files.readString(dir.resolve("plot.csv")).replace("\r", ""));
		assertEquals(dir.toFile(), Main.getExportDir());
		assertFalse(Files.exists(dir.resolve("plot")));
	}

	/** Runs the action and answers its save dialog with file. */
	static void save(ExportPlotDataAction export, File file) throws Exception {
		// invokeLater is used rather than invokeAndWait because the action blocks the event thread
		// in the modal save dialog. The test thread then polls the windows for it.
		EventQueue.invokeLater(() -> export.actionPerformed(null));
		JFileChooser chooser = null;
		// Polling runs up to 100 times at 100 ms, about ten seconds. If no chooser shows in that
		// time, c stays null and the next task throws a NullPointerException.
		for (int i = 0; chooser == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing())
					chooser = find(w);
		}
		final JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		// The empty task returns only after the events queued by approveSelection have run, so the
		// file has been written when save returns.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * The search is depth first and returns the first JFileChooser found in the component tree, or
	 * null if there is none.
	 */
	static JFileChooser find(java.awt.Container c) {
		if (c instanceof JFileChooser f)
			return f;
		for (java.awt.Component child : c.getComponents())
			if (child instanceof java.awt.Container k && find(k) != null)
				return find(k);
		return null;
	}
}
