/*
 * Exports the message sequence chart of an MscScrollPane to a file as vector graphics, either
 * every row or only the selected ones. writeFile lays out a fresh TraceChart, picks the row range,
 * sizes the page to fit it, paints the header and then the rows into a CachedOutputStream, and
 * records the file's folder as the export directory.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.io2.CachedOutputStream;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.freehep.graphics2d.VectorGraphics;

/**
 * Writes the message sequence chart, the process names above its rows, as one picture.
 */
final class MscExporter extends EncapsulatedWriter {

	private final MscScrollPane pane;

	/** Only the selected rows, if any are selected. */
	private final boolean selection;

	MscExporter(MscScrollPane pane, File file, boolean selection) {
		super(file);
		this.pane = pane;
		this.selection = selection;
	}

	@Override
	public final boolean writeFile(File file) {
		TraceChart chart = new TraceChart(pane.system, pane.listModel);
		// computeLayout gets a throwaway Graphics from a 1x1 image, so the preferred width read
		// below is known before the export graphics exist.
		chart.computeLayout(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics());
		int first = 0;
		int last = pane.listModel.getSize() - 1;
		if (selection && !pane.selectionModel.isSelectionEmpty()) {
			first = pane.selectionModel.getMinSelectionIndex();
			// The selection may run past the model, so the last row is clamped to the model's last
			// index.
			last = Math.min(pane.selectionModel.getMaxSelectionIndex(), last);
		}
		int header = TraceChart.getHeaderHeight();
		// Example with header 40, row height 20, margin 5 and rows 2 to 4: 40 + 3 * 20 + 10 + 30 =
		// 140.
		Dimension size = new Dimension(chart.getPreferredWidth(),
				header + (last - first + 1) * TraceChart.logEventHeight + 2 * TraceChart.logTopMargin + 30);
		setPageSize(exportOptions, size);
		try {
			OutputStream out = new CachedOutputStream(file);
			VectorGraphics g = create(out, size);
			g.startExport();
			chart.paintHeader(g, size.width);
			// The first exported row goes where row 0 would be.
			g.translate(0, header - first * TraceChart.logEventHeight);
			chart.paintTrace(g, first, last, -1);
			g.endExport();
			out.close();
		} catch (IOException e) {
			// On failure the exception escapes, so the export directory is left unchanged.
			throw new UncheckedIOException(e);
		}
		Main.setExportDir(file.getAbsoluteFile().getParentFile());
		return true;
	}
}
