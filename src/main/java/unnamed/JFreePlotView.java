/*
 * Rebuilds a whole JFreeChart XY line chart from the data set each time refresh runs and puts it
 * into the one ChartPanel the view keeps. Each Data2D becomes one series: its type letters,
 * checked against IconFactory's line and marker letters, turn lines and markers on, and its
 * colour, when set, becomes the series paint. A title or label set on the view overrides the data
 * set's. The setters refresh at once, but setDataSet does not, so a refresh must follow it.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.BorderLayout;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** The plot view chosen by the "JFreeChart" preference: the data set as a JFreeChart XY chart. */
final class JFreePlotView extends PlotContainer {
	private final IconFactory icons = new IconFactory();
	private final ChartPanel chartPanel = new ChartPanel(null);
	private DataSet2D dataSet;
	private String title, xLabel, yLabel;
	private boolean titled = true;

	JFreePlotView(DataSet2D dataSet) {
		setLayout(new BorderLayout());
		add(chartPanel);
		this.dataSet = dataSet;
		refresh();
	}

	/** Lines and markers follow the series' type letters; title and labels set on the view win. */
	@Override
	public void refresh() {
		XYSeriesCollection collection = new XYSeriesCollection();
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		Set<String> keys = new HashSet<>();
		for (Data2D d : dataSet) {
			int i = collection.getSeriesCount();
			String key = d.getTitle() == null || d.getTitle().isEmpty() ? "#" + (i + 1) : d.getTitle();
			// An untitled series is named by its position, e.g. the third becomes "#3"; a repeated
			// key gets " #" and its position, so series titled "A" in places 1 and 2 become "A"
			// and "A #2". The series does not sort its points and allows repeated x values.
			XYSeries series = new XYSeries(keys.add(key) ? key : key + " #" + (i + 1), false, true);
			for (Point2D.Double p : d)
				series.add(p.x, p.y);
			collection.addSeries(series);
			// Lines show when the type has a line letter or no marker letter: "o" gives markers
			// only, "ol" both, and "" a plain line.
			renderer.setSeriesLinesVisible(i, has(d.getType(), IconFactory.lineChars) || !has(d.getType(), IconFactory.pointChars));
			renderer.setSeriesShapesVisible(i, has(d.getType(), IconFactory.pointChars));
			if (d.getColor() != null)
				renderer.setSeriesPaint(i, d.getColor());
		}
		JFreeChart chart = ChartFactory.createXYLineChart(titled ? or(title, dataSet.getTitle()) : null, or(xLabel, dataSet.getXLabel()),
				or(yLabel, dataSet.getYLabel()), collection, PlotOrientation.VERTICAL, true, true, false);
		chart.getXYPlot().setRenderer(renderer);
		chartPanel.setChart(chart);
	}

	private static boolean has(String type, char[] codes) {
		for (char c : codes)
			if (type.indexOf(c) >= 0)
				return true;
		return false;
	}

	private static String or(String set, String given) {
		return set != null ? set : given;
	}

	@Override
	public void prepare() {
		// Once prepare has run, the title stays off in every later refresh.
		titled = false;
		refresh();
	}

	@Override
	public void setDataSet(DataSet2D dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	public IconFactory getIconFactory() {
		return icons;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		refresh();
	}

	@Override
	public void setXLabel(String label) {
		xLabel = label;
		refresh();
	}

	@Override
	public void setYLabel(String label) {
		yLabel = label;
		refresh();
	}
}
