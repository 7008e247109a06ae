package unnamed;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** Window with one row of location and edge coverage per process and one for the system. */
final class CoverageTable extends JFrame {
	final DefaultTableModel model = new DefaultTableModel(new Object[] { "Process", "Locations", "Edges" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	CoverageTable(String title) {
		super(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		add(new JScrollPane(new JTable(model)));
	}

	/**
	 * The position lists hold the step at which each visited location or edge was first reached,
	 * so their sizes are the visited counts.
	 */
	final void addRow(String name, int steps, ArrayList<?> locations, int locationCount, ArrayList<?> edges, int edgeCount) {
		model.addRow(new Object[] { name, ratio(locations.size(), locationCount), ratio(edges.size(), edgeCount) });
	}

	/** 3 of 4 gives "3/4 (75%)". */
	static String ratio(int covered, int total) {
		return covered + "/" + total + (total > 0 ? " (" + 100 * covered / total + "%)" : "");
	}
}
