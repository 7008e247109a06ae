/*
 * Lays out and paints a sequence chart of a trace, with one column per process of the system and
 * trace items stacked downward at a fixed row height. computeLayout must run first with a
 * Graphics: it sizes each column from the widest name and fills the x arrays that paintHeader,
 * paintTrace and getPreferredWidth read. paintTrace draws state rows as a box per process and
 * transition rows as lifelines with labelled arrows. Sizes, fonts and fill settings are public
 * static fields passed to PreferencesSettings.saveStatic and loadStatic.
 */
package unnamed;

import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TraceItem;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public class TraceChart
{
	/**
	 * Uses the same key as the static block below.
	 */
	public static void initialize()
	{
		PreferencesSettings.saveStatic(TraceChart.class, "com.talvitec.msc");
	}

	TraceListModel trace;
	private TalvitecSystem   model;
	private int nProcesses;
	/**
	 * Per-process layout, indexed by process index: column width, column centre and column left
	 * edge in pixels. All three are null until computeLayout runs.
	 */
	private int nameWidths[];
	private int centerX[];
	private int leftX[];

	public static int headerHeight = 18;
	public static String headerFontName = "SansSerif";
	public static int headerFontStyle = Font.BOLD;
	public static int headerFontSize = 12;
	public static String timeLineFontName = "SansSerif";
	public static int timeLineFontSize = 9;
	public static int timeLineWidth = 16;
	public static String logStateFontName = "SansSerif";
	public static int logStateFontStyle = Font.PLAIN;
	public static int logStateFontSize = 12;
	public static String logMessageFontName = "SansSerif";
	public static int logMessageFontStyle = Font.PLAIN;
	public static int logMessageFontSize = 10;

	public static int logEventHeight = 30;
	public static int logEventMargin = 5;
	public static int logRoundCorner = 5;
	public static int logTopMargin = 10;
	public static int logLeftMargin = 10;
	/**
	 * These three are derived when the class initialises, before the static block, so a loaded
	 * logRoundCorner does not by itself change them. With the default of 5 they are 10, 10 and 3
	 * (integer division).
	 */
	public static int logEventHorizontalSpacing = 2 * logRoundCorner;
	public static int logArrowLength = 2 * logRoundCorner;
	public static int logArrowWidth = logArrowLength / 3;

	private Font headerFont    = new Font(headerFontName, headerFontStyle, headerFontSize);
	private Font stateFont     = new Font(logStateFontName,
										  logStateFontStyle, logStateFontSize);
	private Font messageFont   = new Font(logMessageFontName,
										  logMessageFontStyle, logMessageFontSize);

	public final Color backgroundColor = ColorScheme.getInstance().panelBackground;

	private Color headerTextColor = ColorScheme.getInstance().selectionColor;

	public final Color selectionColor = ThemeManager.getTextAreaDefaults().selectionColor;
	public final Color selectionBrightColor = selectionColor.brighter();
	public final Color baseSelectionColor = ThemeManager.getTextAreaDefaults().selectionColor;
	public final Color selectionShade = (ThemeManager.isDarkMode())?(baseSelectionColor.brighter()):(baseSelectionColor.darker());
	public static final Color locationFillColor = ColorScheme.getInstance().borderColor;
	/**
	 * The loop variants keep the base green and blue and set red to 185; rows at or past the
	 * trace's last index use them.
	 */
	public static final Color locationLoopFillColor = new Color(185, locationFillColor.getGreen(), locationFillColor.getBlue());
	public static final Color locationGhostFillColor = (ThemeManager.isDarkMode())?(locationFillColor.darker()):(new Color(206,206,255));
	public static final Color locationGhostLoopFillColor = new Color(185, locationGhostFillColor.getGreen(), locationGhostFillColor.getBlue());
	public static final Color locationColor = ColorScheme.getInstance().textColor;
	public static final Color locationGhostColor = (ThemeManager.isDarkMode())?(new Color(160,160,160)):(new Color(70,70,70));

	// Runs after the defaults above so stored preferences override them
	static
	{
		PreferencesSettings.loadStatic(TraceChart.class, "com.talvitec.msc");
	}



	public TraceChart(TalvitecSystem system, TraceListModel trace)
	{
		this.model    = system;
		this.trace    = trace;
		this.nProcesses   = system.getNoOfProcesses();
	}

	public static int getHeaderHeight() { return headerHeight; }

	public final int getPreferredHeight()
	{
		// Example with defaults: 10 items give 10 * 30 + 2 * 10 + 30 = 350 pixels.
		return trace.getSize() * logEventHeight + 2 * logTopMargin + 30;
	}

	public final int getPreferredWidth()
	{
		// Returns 0 until computeLayout has run; afterwards it returns the last column's left edge
		// plus its width plus the left margin.
		if (nameWidths == null)
			return 0;
		else
			return nameWidths[nProcesses - 1] +
				leftX[nProcesses - 1] +
				logLeftMargin;
	}

	/**
	 * Rows start 15 pixels below the top margin; with defaults, row 2 spans 85 to 115.
	 */
	public static int getEventTop(int index)
	{ return index * logEventHeight + logTopMargin + 15; }

	public static int getEventBottom(int index)
	{ return (index + 1) * logEventHeight + logTopMargin + 15; }

	/**
	 * Inverse of getEventTop: y = 90 gives (90 - 25) / 30 = 2. The cast truncates toward zero, so
	 * y = 20 gives -0.17 and maps to row 0.
	 */
	public static int yToEventIndex(double y)
	{ return (int) ((y - logTopMargin - 15) / logEventHeight); }

	private static int stringWidth(Graphics graphics, String string)
	{
		return (int) (graphics.getFontMetrics().getStringBounds(string, graphics)
					  .getWidth());
	}

	/**
	 * Rows at or beyond the trace's last index get the red step colour and the loop fill colours.
	 */
	private boolean isAtEnd(int index)
   {
            if (index >= trace.getLastIndex())
                    return true;
            else
                    return false;
   }

	public final void computeLayout(Graphics g)
	{
		nameWidths = new int[nProcesses];
		centerX = new int[nProcesses];
		leftX = new int[nProcesses];

		g.setFont(stateFont);
		// Minimum column width: the width of "-", the text drawn for an unnamed location, plus 4.
		int n = stringWidth(g, "-") + 4;
		int x = 0;

		for (int i = 0 ; i < nProcesses ; ++i)
		{
			com.talvitec.model.system.Process process = model.getProcess(i);
			// Process names are measured in the header font, and location and edge names in the
			// state font.
			g.setFont(headerFont);
			nameWidths[i] = stringWidth(g, process.getName());
			g.setFont(stateFont);

			for (SystemLocation location : (ArrayList<SystemLocation>) (ArrayList) process.getLocations())
			{
				String s = location.getName();
				if (s != null && s.length() > 0)
					nameWidths[i] = Math.max(nameWidths[i], stringWidth(g, s));
			}

			for (SystemEdge edge : (ArrayList<SystemEdge>) (ArrayList) process.getEdges())
			{
				String s = edge.getName();
				if (s != null && s.length() > 0)
				{
					// The edge name loses its last character here, as its label does in
					// paintEdgeArrows.
					s = s.substring(0, s.length() - 1);
					nameWidths[i] = Math.max(nameWidths[i], stringWidth(g, s));
				}
			}
			nameWidths[i] = Math.max(n, nameWidths[i]);

			// Columns are packed left to right with logEventHorizontalSpacing between them.
			// Example with defaults: widths 40 and 60 give leftX 10 and 60, and centerX 30 and 90.
			leftX[i] = logLeftMargin +  x + i * logEventHorizontalSpacing;
			centerX[i] = leftX[i] + nameWidths[i] / 2;
			x += nameWidths[i];
		}
	}

	public final void paintHeader(Graphics2D g, int width)
	{
		g.setColor(ColorScheme.getInstance().textColor);
		g.drawLine(0, headerHeight - 1, width, headerHeight - 1);

		g.setColor(headerTextColor);
		g.setFont(headerFont);

		for (int i = 0 ; i < nProcesses ; ++i)
		{
			String headerString = model.getProcess(i).getName();

			g.drawString(headerString, 1 + leftX[i] + (nameWidths[i] - stringWidth(g, headerString)) / 2, 13);
		}
	}

	public final void paintTrace(Graphics2D g, int vstart, int vend, int selectionIndex)
	{
		ColorScheme dg = ColorScheme.getInstance();

		g.setColor(dg.caretColor);

		// The start marker, a 5-pixel box with a stub down to the first row, is drawn only when
		// the visible range begins at row 0.
		if (vstart == 0)
		{
			for (int i = 0 ; i < nProcesses ; ++i)
			{
				g.drawRect(leftX[i], logTopMargin, nameWidths[i], 5);
				g.drawLine(centerX[i], logTopMargin + 5, centerX[i], logTopMargin + 20);
			}
		}

		// The loop treats rows as alternating state and transition. A transition row gets
		// lifelines and arrows. A state row first paints the following row, then its own boxes,
		// and the i++ at the end of the body skips that following row.
		for (int i = vstart ; i <= vend ; ++i)
		{
			if (trace.getElementAt(i).isTransition())
			{
				paintStepLines(g, dg, i);
				paintEdgeArrows(g, i);
				continue;
			}

			if (i + 1 <= vend)
			{
				paintStepLines(g, dg, i + 1);
				paintEdgeArrows(g, i + 1);
			}

			int k = i;
			ColorScheme scheme = dg;
			Graphics2D g2 = g;

			g2.setFont(stateFont);
			boolean atEnd = isAtEnd(k);

			int yt = getEventTop(k);

			for (int proc = 0; (proc<nProcesses); proc++)
			{
				// At row 0 both flags stay true. Otherwise participated means an edge of the
				// previous row belongs to this process. participatedLater is true on the last row,
				// is true when participated is true, and in other cases checks the next row's
				// edges.
				boolean participated = true;
				boolean participatedLater = true;

				if (k > 0) {
					participated = false;
					for (SystemEdge edge1 : trace.getElementAt(k-1).getEdges())
					{
						participated |= (edge1.getProcess().getIndex() == proc);
					}

					if (k < trace.getSize()-1)
						participatedLater = participated;
					else
						participatedLater = true;

					if (!participatedLater) {
						for (SystemEdge edge1 : trace.getElementAt(k+1).getEdges())
						{
							participatedLater |= (edge1.getProcess().getIndex() == proc);
						}
					}
				}

				// A box is drawn when the process moved into or out of this state, on the first
				// and last rows, or on the selected row; any other process gets a plain lifeline
				// segment instead.
				if ((participated || participatedLater || selectionIndex == k))
				{
					SystemLocation[] locations = trace.getElementAt(k).getLocations();

					// Ends the process loop for this row when the state holds fewer locations than
					// there are processes.
					if (proc >= locations.length)
						 break;

					String name;

					if ((name = locations[proc].getName()) == null || name.isEmpty())
							name = "-";

					int w = stringWidth(g2, name) + logEventHorizontalSpacing;
					RoundRectangle2D.Float rect = new RoundRectangle2D.Float(centerX[proc] - w/2, getEventTop(k) + logEventMargin,
							   w, logEventHeight - 2 * logEventMargin, logRoundCorner, logRoundCorner);

					// Solid fill when the process took part in the incoming transition, ghost fill
					// otherwise; at the trace's end the loop variants replace both.
					if (participated)
					{
							g2.setColor(atEnd ? locationLoopFillColor : locationFillColor );
							g2.fill(rect);
							g2.setColor(locationColor);
							g2.draw(rect);
					}
					else {
						g2.setColor(atEnd ? locationGhostLoopFillColor : locationGhostFillColor);
						g2.fill(rect);
						g2.setColor( locationGhostColor);
						g2.draw(rect);
					}

					// Approximate glyph height, used to centre the baseline in the row. For
					// example, ascent 12, leading 0 and descent 3 give 9, so the baseline is yt +
					// 9 + 10.
					int textHeight = g2.getFontMetrics().getAscent()-g2.getFontMetrics().getLeading()-g2.getFontMetrics().getDescent();
					g2.drawString(name, centerX[proc] - w/2 + 5, yt+textHeight+(logEventHeight-textHeight)/2);
				}
				else
				{
					g2.setColor(scheme.borderColor);
					g2.fillRect(centerX[proc] - logRoundCorner / 2,   yt + logEventMargin,
							  logRoundCorner, logEventHeight);
					g2.setColor(locationGhostColor);
					g2.drawLine(centerX[proc] - logRoundCorner / 2,   yt + logEventMargin,
							  centerX[proc] - logRoundCorner / 2, yt + logEventMargin + logEventHeight);
					g2.drawLine(centerX[proc] + logRoundCorner / 2 + 1, yt + logEventMargin,
							  centerX[proc] + logRoundCorner / 2 + 1, yt + logEventMargin + logEventHeight);
						}
					}
				i++;
		}

		if (vend == trace.getSize() - 1)
		{
			// endTop is (2i + 1) * logEventHeight with i = size / 2. For 5 items that is 150, so
			// the stub runs from 170 to 185 and the 5-pixel bar sits at 185.
			int i = trace.getSize() / 2;
				int endTop = (i + 1) * logEventHeight + i * logEventHeight;
			g.setColor(dg.caretColor);

			for (int j = 0 ; j < nProcesses ; ++j)
			{
				g.drawLine(centerX[j], endTop + logTopMargin + 10, centerX[j], endTop + logTopMargin + 25);
				g.fillRect(leftX[j], endTop + logTopMargin + 25, nameWidths[j], 5);
			}
		}
	}

	/**
	 * For a transition row, a process with an edge in the item gets a caret-coloured line through
	 * the row, extended by logEventMargin above and below. Every other process gets the narrow
	 * lifeline bar also drawn for idle state rows.
	 */
	private void paintStepLines(Graphics2D g, ColorScheme scheme, int step)
	{
		 boolean atEnd = isAtEnd(step);

		int top = logTopMargin + 15 + step * logEventHeight;
		TraceItem event = trace.getElementAt(step);
		g.setColor(atEnd ? Color.red : scheme.textColor);

		for (int i = 0 ; i < nProcesses ; ++i)
		{
			boolean participated = false;

			for (SystemEdge edge : event.getEdges())
				participated |= (edge.getProcess().getIndex() == i);


			if (participated)
			{
				g.setColor(scheme.caretColor);
				g.drawLine(centerX[i], top - logEventMargin,
						   centerX[i], top + logEventHeight + logEventMargin);
			}
			else
			{
				g.setColor(locationFillColor);

				g.fillRect(centerX[i] - logRoundCorner / 2, top - logEventMargin,
						 logRoundCorner, logEventHeight + 2 * logEventMargin);

				g.setColor(locationGhostColor);
				g.drawLine(centerX[i] - logRoundCorner / 2, top - logEventMargin,
							  centerX[i] - logRoundCorner / 2, top + logEventHeight + logEventMargin);
				g.drawLine(centerX[i] + logRoundCorner / 2 + 1, top - logEventMargin,
							  centerX[i] + logRoundCorner / 2 + 1, top + logEventHeight + logEventMargin);
			}
		}
	}

	/**
	 * Draws arrows at mid-row from the process of the first edge to each later edge's process. A
	 * second edge of the same process is skipped as a receiver and supplies the label when the
	 * first has none. With no label, nothing is drawn.
	 */
	private void paintEdgeArrows(Graphics2D g, int row)
	{
		g.setFont(messageFont);
		g.setColor(Color.red);

		SystemEdge[] edges = trace.getElementAt(row).getEdges();

		if (edges.length == 0)
			return;

		boolean rightArrow = false;
		boolean leftArrow = false;

		String s;
		int y = getEventTop(row) + logEventHeight/2;
		int l = edges[0].getProcess().getIndex();
		int k = 1;
		s = edges[0].getName();

		if (edges.length > 1)
		{
			if (edges[1].getProcess().getIndex() == l)
			{
				k++;
				if (s == null || s.isEmpty())
					s = edges[1].getName();
			}
		}

		if (s == null || s.isEmpty())
			return;

		s = s.substring(0, s.length() - 1);

		for ( ; k < edges.length ; ++k)
		{
			int m = edges[k].getProcess().getIndex();

			// Arrow heads sit at the receiving column. With defaults, l = 0 at x 30 and m = 2 at x
			// 150 give a line from 31 to 149, with head strokes back to 139 at y ± 3.
			if (l < m)
			{
				g.drawLine(centerX[l] + 1, y, centerX[m] - 1, y);
				g.drawLine(centerX[m] - 1, y,
						   centerX[m] - 1 - logArrowLength, y - logArrowWidth);
				g.drawLine(centerX[m] - 1, y,
						   centerX[m] - 1 - logArrowLength, y + logArrowWidth);
				rightArrow = true;
			}
			else
			{
				g.drawLine(centerX[l] - 1, y, centerX[m] + 1, y);
				g.drawLine(centerX[m] + 1, y,
						   centerX[m] + 1 + logArrowLength, y - logArrowWidth);
				g.drawLine(centerX[m] + 1, y,
						   centerX[m] + 1 + logArrowLength, y + logArrowWidth);
				leftArrow = true;
			}
		}

		// The label goes right of the sender's centre for any rightward arrow and left of it for
		// any leftward one, so a row with both directions shows it twice.
		if (rightArrow)
			g.drawString(s, centerX[l] + 2, y - 3);
		if (leftArrow)
		  g.drawString(s, centerX[l] - 1 - stringWidth(g, s), y - 3);

		// With a single edge there is no receiver, so a double-headed line spans the sender's
		// column width and the label is centred above it.
		if (edges.length == 1)
		{
			g.drawLine(centerX[l] - nameWidths[l] / 2, y,
					   centerX[l] + nameWidths[l] / 2, y);
			g.drawLine(centerX[l] + nameWidths[l] / 2, y,
					   centerX[l] + nameWidths[l] / 2 - logArrowLength, y - logArrowWidth);
			g.drawLine(centerX[l] + nameWidths[l] / 2, y,
					   centerX[l] + nameWidths[l] / 2 - logArrowLength, y + logArrowWidth);
			g.drawLine(centerX[l] - nameWidths[l] / 2, y,
					   centerX[l] - nameWidths[l] / 2 + logArrowLength, y - logArrowWidth);
			g.drawLine(centerX[l] - nameWidths[l] / 2, y,
					   centerX[l] - nameWidths[l] / 2 + logArrowLength, y + logArrowWidth);

			g.drawString(s, centerX[l] - stringWidth(g, s) / 2, y - 3);
		}
	}
}
