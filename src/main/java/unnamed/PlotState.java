package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * The built-in plot view: title, y axis (PlotPanel), plot area (PlotAreaPanel), legend and comments,
 * with a popup menu for log scales, grids, colours, number format and saving the data. The axis
 * ranges and the drawing state live here, where both panels read them.
 */
public class PlotState extends PlotContainer {
	/** The data as given, with the title, labels and log scales chosen for it. */
	final PlotData data = new PlotData();
	/** What is drawn: data after the log scales. */
	DataSet2D dataSet;
	final Frame dialogParent;
	final NumberFormatFactory formatFactory = new NumberFormatFactory();
	final IconFactory icons = new IconFactory();
	final Line2D.Double line = new Line2D.Double();
	final Rectangle2D.Double rect = new Rectangle2D.Double();
	/** Lower and upper corners of the shown range; rangeMin and rangeMax are the same points. */
	final Point2D.Double origin = new Point2D.Double(), max = new Point2D.Double(1, 1);
	final Point2D.Double rangeMin = origin, rangeMax = max;
	/** Tick units of the axes; yOffset is the y unit of the axis panel. */
	double xStep, yStep, yOffset;
	/** Written while painting: plot area height and pixels per unit. */
	float plotHeight, scaleX, scaleY, yScale;
	double cursorX;
	boolean showCursor;
	final PlotAreaPanel plotArea = new PlotAreaPanel(this), panel = plotArea;
	final PlotToggleAction logX = new LogXAction(this, "Log X");
	final PlotToggleAction logYAction = new LogYAction(this, "Log Y");
	final PlotToggleAction showHorizontalGrid = new PlotToggleAction(this, "Horizontal grid", true);
	final PlotToggleAction showVerticalGrid = new PlotToggleAction(this, "Vertical grid", true);
	final PlotToggleAction lighterColors = new PlotToggleAction(this, "Lighter colors", true);
	final PlotToggleAction transparentFills = new PlotToggleAction(this, "Transparent fills", false);
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JPanel legend = new JPanel(new FlowLayout(FlowLayout.CENTER));

	public PlotState(Frame owner, DataSet2D dataSet) {
		super.setLayout(new BorderLayout());
		dialogParent = owner;
		data.source = dataSet;
		setBackground(Color.WHITE);
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		add(title, BorderLayout.NORTH);
		final JPanel axes = new JPanel(new BorderLayout());
		// The axis panel is added first, so the plot area is painted before it and has set
		// plotHeight.
		axes.add(new PlotPanel(this), BorderLayout.WEST);
		axes.add(plotArea, BorderLayout.CENTER);
		add(axes, BorderLayout.CENTER);
		final Component comments = createCommentPanel(dataSet.getComments());
		final JPanel south = new JPanel();
		south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
		south.add(legend);
		south.add(comments);
		add(south, BorderLayout.SOUTH);
		for (JPanel p : new JPanel[] { axes, plotArea, south, legend })
			p.setOpaque(false);

		final JPopupMenu popup = new JPopupMenu();
		for (PlotToggleAction a : new PlotToggleAction[] { logX, logYAction, showHorizontalGrid, showVerticalGrid, lighterColors, transparentFills })
			popup.add(a.getMenuItem());
		popup.add(new VisibilityToggleAction(this, "Legend", legend).menuItem);
		popup.add(new VisibilityToggleAction(this, "Comments", comments).menuItem);
		final LinkedHashSet<String> languages = new LinkedHashSet<>();
		languages.add(Locale.getDefault().getDisplayLanguage());
		languages.add(Locale.ENGLISH.getDisplayLanguage());
		popup.add(new LocaleFormatAction(this, "Number format", languages.toArray(new String[0])));
		popup.addSeparator();
		popup.add(new ExportPlotDataAction(this, "Save plot data"));
		setComponentPopupMenu(popup);
		for (JComponent c : new JComponent[] { title, axes, plotArea, south, legend, (JComponent) comments })
			c.setInheritsPopupMenu(true);
		refresh();
	}

	/** The comment lines of a data set, one label each; hidden when there are none. */
	static Component createCommentPanel(List<String> comments) {
		final JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		for (String c : comments)
			p.add(new JLabel(c));
		p.setVisible(!comments.isEmpty());
		p.setOpaque(false);
		return p;
	}

	/** Width of the wider of the two bounds as format writes them: the room a tick label needs. */
	final float labelWidth(TickFormatter format, double a, double b) {
		final FontMetrics fm = getFontMetrics(getFont());
		return Math.max(fm.stringWidth(format.format(a)), fm.stringWidth(format.format(b)));
	}

	/** A polyline through points already on the screen. */
	final Path2D.Double pathThrough(List<Point2D.Double> points) {
		final Path2D.Double path = new Path2D.Double();
		for (Point2D.Double p : points)
			if (path.getCurrentPoint() == null)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		return path;
	}

	/** A polyline through the points of a series, mapped to the plot area as last painted. */
	final Path2D.Double pathOf(Data2D series) {
		final Path2D.Double path = new Path2D.Double();
		for (Point2D.Double p : series) {
			final double x = (p.x - origin.x) * scaleX, y = plotHeight - 1.0F - (p.y - origin.y) * scaleY;
			if (path.getCurrentPoint() == null)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		return path;
	}

	/** A tick unit a tenth of the span's order of magnitude: 100 gives 10, 7 gives 0.1. */
	static double unit(double span) {
		return Math.pow(10, Math.floor(Math.log10(span)) - 1);
	}

	/**
	 * Applies the log scales and sets the ranges to the data: bars start at 0 and leave room for
	 * the last bar, an empty or flat range is one unit wide.
	 */
	@Override
	public final void refresh() {
		dataSet = data.shown();
		double x0 = Double.POSITIVE_INFINITY, y0 = x0, x1 = Double.NEGATIVE_INFINITY, y1 = x1;
		for (Data2D s : dataSet) {
			if (s.isEmpty())
				continue;
			x0 = Math.min(x0, s.getMinimum().x);
			y0 = Math.min(y0, s.getMinimum().y);
			x1 = Math.max(x1, s.getMaximum().x);
			y1 = Math.max(y1, s.getMaximum().y);
			if (s.getType().indexOf('b') >= 0) {
				y0 = Math.min(y0, 0);
				if (Double.isFinite(s.getXMinDifference()))
					x1 = Math.max(x1, s.getMaximum().x + s.getXMinDifference());
			}
		}
		if (x0 > x1) {
			x0 = y0 = 0;
			x1 = y1 = 1;
		}
		if (x1 <= x0)
			x1 = x0 + 1;
		if (y1 <= y0)
			y1 = y0 + 1;
		origin.setLocation(x0, y0);
		max.setLocation(x1, y1);
		xStep = unit(x1 - x0);
		yStep = yOffset = unit(y1 - y0);
		title.setText(dataSet.getTitle());
		legend.removeAll();
		final int h = title.getFont().getSize();
		for (Data2D s : dataSet) {
			if (s.getTitle() == null || s.getTitle().isEmpty())
				continue;
			final String type = s.getType();
			final JLabel entry = new JLabel(s.getTitle(), icons.createIcon(s.getColor(), code(type, IconFactory.pointChars), code(type, IconFactory.lineChars), 2 * h, h, type.matches(".*[abi].*")), SwingConstants.LEFT);
			entry.setInheritsPopupMenu(true);
			legend.add(entry);
		}
		revalidate();
		repaint();
	}

	/** The first of codes in type, or 0. */
	private static char code(String type, char[] codes) {
		for (char c : codes)
			if (type.indexOf(c) >= 0)
				return c;
		return 0;
	}

	@Override
	public final void prepare() {
		title.setVisible(false);
	}

	@Override
	public final void setDataSet(DataSet2D dataSet) {
		data.source = dataSet;
	}

	@Override
	public final IconFactory getIconFactory() {
		return icons;
	}

	@Override
	public final void setTitle(String title) {
		data.title = title;
		refresh();
	}

	@Override
	public final void setXLabel(String label) {
		data.xLabel = label;
		refresh();
	}

	@Override
	public final void setYLabel(String label) {
		data.yLabel = label;
		refresh();
	}

	/**
	 * The data set given to the view. Title and labels set on the view replace the data set's
	 * own; log scales take the log10 of the coordinates and leave out points that have none.
	 */
	final class PlotData implements Iterable<Data2D> {
		DataSet2D source;
		String title, xLabel, yLabel;
		private boolean logX, logY;

		final String getTitle() {
			return title != null ? title : source.getTitle();
		}

		final String getXLabel() {
			return xLabel != null ? xLabel : source.getXLabel();
		}

		final String getYLabel() {
			return yLabel != null ? yLabel : source.getYLabel();
		}

		final void setLogX(boolean logX) {
			this.logX = logX;
			refresh();
		}

		final void setLogY(boolean logY) {
			this.logY = logY;
			refresh();
		}

		@Override
		public final Iterator<Data2D> iterator() {
			return source.iterator();
		}

		final DataSet2D shown() {
			final DataSet2D shown = new DataSet2D(getTitle(), getXLabel(), getYLabel());
			for (Data2D s : source) {
				if (!logX && !logY) {
					shown.addData2D(s);
					continue;
				}
				final Data2D t = new Data2D(s.getTitle(), s.getType());
				t.setColor(s.getColor());
				for (Point2D.Double p : s)
					if ((!logX || p.x > 0) && (!logY || p.y > 0))
						t.add(logX ? Math.log10(p.x) : p.x, logY ? Math.log10(p.y) : p.y);
				shown.addData2D(t);
			}
			return shown;
		}
	}
}
