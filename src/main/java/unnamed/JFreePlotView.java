package unnamed;

import com.talvitec.model.core2.DataSet2D;

/**
 * The plot view chosen by the "JFreeChart" preference. Until org.jfree:jfreechart is a dependency
 * of the build it draws with the built-in plot.
 */
final class JFreePlotView extends PlotState {
	JFreePlotView(DataSet2D dataSet) {
		super(null, dataSet);
	}
}
