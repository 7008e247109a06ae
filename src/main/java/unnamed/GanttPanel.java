package unnamed;

import com.talvitec.model.system.GanttBar;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.GanttRow;
import com.talvitec.model.system.concrete.Limit;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Draws one row of bars per chart row. Time t maps to x = 5 + t * scale, and row i starts at y = 5
 * + i * (textHeight + 3).
 */
public final class GanttPanel extends JPanel implements MouseWheelListener
{

    /** The scaling of time when drawn */
    public Double scale = 30.0;
    
    /** The height of one row */
    private int rowHeight = 0;    
    
    /** Color of the background */
    private static final Color backgroundColor = ColorScheme.getInstance().separatorColor;
    
    /** Color of the foreground */
    private static final Color foregroundColor = UIManager.getColor("EditorPanel.foreground");
    
    /** Height of the text */
    private int textHeight = 0;
    
    /** Horizontal scrollbar for this chart */
    private JScrollBar scrollBar;
    
    /** Tooltip listing the activity */
    final BarTooltip tooltip = new BarTooltip();
    
    /** Resources for I18n */
    protected static ResourceBundle strings = ResourceBundle.getBundle("locale.Simulator");
    
    public final MainScrollPane frame;
    
    /** The chart that is drawn */
    GanttChart chart;

    /** The model of the gantt chart */
    public GanttModel model;

    /** The mouse handler class */
    private final GanttMouseHandler mouseHandler = new GanttMouseHandler(this);

    ZoomPopupMenu popupMenu;

    public GanttPanel(MainScrollPane frame)
    {
        this.frame = frame;
        frame.setViewportView(this);
        this.setAutoscrolls(true);
        this.setBackground(backgroundColor);
        this.popupMenu = new ZoomPopupMenu(frame);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
        // Rescales the fonts of the panel and both headers, then recomputes row height before
        // updateSize, so the preferred height matches the new font. A changeFactor of 0.5 zooms
        // out by 2 around the mouse x.
        this.addMouseWheelListener(new ZoomWheelListener((fontRatio, changeFactor, e) -> {
            MainScrollPane mainScrollPane = frame;
            Font f2 = frame.font.deriveFont((float) (mainScrollPane.font.getSize2D() * fontRatio));
            mainScrollPane.content.setFont(f2);
            mainScrollPane.topHeader.setFont(f2);
            mainScrollPane.leftHeader.setFont(f2);

            GanttPanel self = mainScrollPane.content;
            self.textHeight = self.rowHeight = self.getFontMetrics(self.getFont()).getMaxAscent() + self.getFontMetrics(self.getFont()).getMaxDescent();
            self.updateSize();
            self.repaint();
            mainScrollPane.topHeader.repaint();
            mainScrollPane.leftHeader.repaint();
            if (changeFactor > 1) {
                zoomAt(true, changeFactor, e.getX());
            } else {
                zoomAt(false, 1 / changeFactor, e.getX());
            }
        }, this));
        // updateSize dereferences scrollBar, so this must be set before any size update.
        scrollBar = frame.getHorizontalScrollBar();
    }

    // turn a width in pixels into a time
    final Double pixelsToTime(int i) {
        // No margin is removed here; callers subtract the 5-pixel margin first. At scale 30, pixel
        // 65 gives (65 - 5) / 30 = 2.0.
        return i / scale;
    }

    // turn a time in seconds into pixels
    private int timeToPixels(double t) {
        // The cast truncates toward zero.
        return (int)(t * scale);
    }

    /**
     * Paint chart on given graphics. Don't draw outside the clip bounds.
     * @param g the graphics to draw on
     */
    public final void paintChart(Graphics2D g)
    {
        // Row height follows the font of the graphics actually drawn on.
        Rectangle r = g.getClipBounds();
        // Recompute rowHeight
        textHeight = rowHeight = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
        
        // Draw all the activity
        for( int i = 0; i < chart.noOfRows(); i++ )
        {
            GanttRow row = chart.getRow(i);    
            // Rows only go downward, so drawing stops at the first row below the clip. Rows ending
            // above the clip are skipped.
            int y = 5 + i * (textHeight+3);
            if (y > r.getMaxY()) {
                break;
            }
            if (y + textHeight > r.y)
                drawRow(row, g, y, r);
        }
        
        int x = cursorX();

        // Draw the 50% opaque vertical line through all activity
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g.setColor(Color.RED); 
        g.drawLine(x, r.y, x, (int)r.getMaxY());
    }

    /**
     * Stores each bar's pixel bounds on the bar itself; the tooltip hit test reads these bounds,
     * so they reflect the last paint.
     */
    private void drawRow(GanttRow row, Graphics2D g, int y, Rectangle r) {
        int textCenter = textHeight / 2;
        //iterate through all activities in a row, and draw them
        for( int j = 0; j < row.noOfBars(); j++ )
        {
            GanttBar bar = row.getFromNum(j);
            g.setColor(colorForIndex(bar.value));
            
            // Save some basic info about the bar and its position
            int x = 0; // default if no start bound
            if (!bar.fromTime.isUnbounded()) {
                x = 5 + timeToPixels(bar.fromTime.getDoubleValue());
            }
            bar.xStart = x;
            bar.yStart = y;
            // y coordinate of the center
            int yCenter = bar.yStart + textCenter;

            bar.yEnd = bar.yStart + textHeight;

            if (!bar.toTime.isUnbounded()) {
                int width = timeToPixels(bar.toTime.getValue() - bar.fromTime.getValue());
                bar.xEnd = bar.xStart + width;
                // The 3-pixel slack covers the bound markers, which stick out 3 px past the bar
                // ends.
                if (bar.xEnd + 3 > r.x && bar.xStart - 3 < r.getMaxX()) {
                    // Draws the rectangle of the activity
                    g.fillRect(bar.xStart, bar.yStart, width, textHeight);

                    // Draw the points which mark the start and end of an activity
                    drawBoundMarker(g, bar.xStart - 3, yCenter - 3, bar.fromTime.isStrict(), r);
                    drawBoundMarker(g, bar.xEnd - 3, yCenter - 3, bar.toTime.isStrict(), r);
                }
            } else {
                // A bar with no upper bound runs to the panel's right edge, starting no further
                // left than the clip. Its start marker is drawn only when the start lies right of
                // the clip's left edge.
                int xClamp = Math.max(bar.xStart, r.x);
                if (xClamp - 3 < r.getMaxX()) {
                    // Draws the rectangle of the activity up to the right edge
                    g.fillRect(xClamp, bar.yStart, getWidth() - xClamp, textHeight);
                    if (bar.xStart > r.x) {
                        drawBoundMarker(g, xClamp - 3, yCenter - 3, bar.fromTime.isStrict(), r); // draw start
                    }
                }
            }
        }
    }

    private int cursorX() {
        return 5 + timeToPixels(model.scale);
    }

    private static void drawBoundMarker(Graphics2D g, int x, int y, boolean isStrictStart, Rectangle r)
    {
        // The marker occupies a 6x6 box at x, y; skip it when the box lies wholly outside the
        // clip.
        if (r.getX() > x + 6 ||
            r.getY() > y + 6 ||
            r.getMaxX()	 < x ||
            r.getMaxY()  < y) {
            return;
        }
        // A strict bound is a filled dot; a non-strict bound is a white dot with an outline.
        if (isStrictStart) { // strict bound - filled marker
            g.setColor(foregroundColor);
            g.fillOval(x, y, 6, 6);
        } else {
            g.setColor(Color.white);
            g.fillOval(x, y, 6, 6);
            g.setColor(foregroundColor);
            g.drawOval(x, y, 6, 6);
        }
    }

    /**
     * Gives a deterministic and relatively unique hue for a given int.
     * @return a deterministic hue.
     */
    private static float hueForIndex(int i) {
        // Negatives become 32768 - i, so -1 maps to 32769. With i = 2, (6 * 7589 + 65535) % 65536
        // = 45533, which gives a hue of about 0.695.
        if (i < 0) {
            i = 32768 - i;// so -1 != 1 and -2 != 2 etc
        }
        return ((i+4)*7589 + 65535) % 65536 / 65536f;
    }

    private static Color colorForIndex(int i) {
        // Values 0 and 1 get fixed colours; all other values get a hue derived from the value.
        if (i == 0) return Color.red;
        if (i == 1) return Color.green;
        return new Color(Color.HSBtoRGB(hueForIndex(i), .9f, 1));
    }

    /**
     * Scrolls the gantt chart container to the end of its content;
     * e.g. its right side.
     */
    private void scrollToEnd() {
        JViewport pane = (JViewport)getParent();
        double paneWidth = pane.getExtentSize().getWidth();
        double scrollY = pane.getViewPosition().getY();
        // Keeps the vertical position. Clamps to 0 when the content is narrower than the visible
        // extent.
        double scrollX = Math.max( 0,
                getPreferredSize().getWidth() - paneWidth);
        pane.setViewPosition(new Point((int)scrollX, (int)scrollY));
    }

    /**
     * returns the preferred size of the chart
     */
    public final Dimension preferredChartSize() {
        return sizeForScale(scale);
    }

    /**
     * Computes size for the given factor.
     */
    private Dimension sizeForScale(double width) {
        // The argument is a scale, not a width. At scale 30 and chartWidth 10, the width is 5 +
        // 300 + 20 = 325.
        int height = 5 + (rowHeight+3)*chart.noOfRows();
        int scaledWidth = 5+(int)(width * chartWidth());
        scaledWidth += 20;
        return new Dimension(scaledWidth, height);
    }

    /**
     * updates size of the component
     */
    final void updateSize() {
        setPreferredSize(preferredChartSize());
        // One scroll unit is one time unit in pixels, and never less than 1 pixel.
        scrollBar.setUnitIncrement(Math.max(1, scale.intValue()));
        this.revalidate();
    }

    /**
     * @return the width of the chart in scalable units
     */
    private int chartWidth() {
        // Returns the ceiling of the larger of the last finite end time and model.scale. It is 0
        // when neither is positive.
        Limit endTime = model.chart.maximalNonInfiniteEndTime();
        double width = (endTime.isUnbounded() ? 0 : endTime.getValue());
        if (model.scale > width) width = model.scale;
        return (int)Math.ceil(width);
    }

    /**
     * Set the scaling of the x-axis and repaint the panel
     * @param width scaling factor
     */
    final void setScale(double width) {
        this.scale = width;
        this.repaint();
    }

    //this is just the factor 1.7
    final void zoom(boolean zoomIn) {
        // Zooms around the middle of the visible part, or around the middle of the content when
        // the content is narrower than the view.
        JViewport pane = (JViewport)getParent();
        int left = (int) pane.getViewPosition().getX();
        zoomAt(zoomIn, 1.7, left + (Math.min((int)getPreferredSize().getWidth(), pane.getWidth()) / 2));
    }

    private void zoomAt(boolean zoomIn, double factor, int x) {
        // With zero width there is nothing to zoom; scaleForWidth would also divide by zero.
        if (chartWidth() == 0) {
            return;
        }
        JViewport pane = (JViewport)getParent();

        // If we are examining the rightmost viewable part, we want
        // to find the right border
        if (pane.getViewPosition().getX()+pane.getWidth() == getPreferredSize().getWidth()) {
            x = (int)this.getPreferredSize().getWidth();
        }
        // The time under the anchor keeps the same viewport offset cX after rescaling.
        double timeAtCenter = pixelsToTime(x-5);

        // transform coordinate from one relative to chart,
        // to one relative to viewport
        int cX = x - (int)pane.getViewPosition().getX();

        // zoom to an arbitrary factor
        double nextScale;
        if (zoomIn) {
            nextScale = scale*factor;
            // If the product shrank or the resulting width went negative, the int width
            // overflowed. In that case the scale is capped so the width stays just under
            // Integer.MAX_VALUE.
            if (nextScale < scale || sizeForScale(nextScale).getWidth() < 0) {
                scale = scaleForWidth(Integer.MAX_VALUE - 1000);
            } else {
                scale = nextScale;
            }
        } else {
            nextScale = scale/factor;
            // Zooming out never goes below 0.1 pixel per time unit.
            nextScale = Math.max(nextScale, 0.1);
            scale = nextScale;
        }
        
        // compute position
        int left = timeToPixels(timeAtCenter) + 5;
        left -= cX;
        // prevent to scroll beyond bounds
        left = Math.min(left, (int)sizeForScale(scale).getWidth()-pane.getWidth());
        left = Math.max(left, 0);

        // update scrollbar
        int top = (int)pane.getViewPosition().getY();
        final Point lastPosition = new Point(left,top);

        updateSize();
        // The position is applied after revalidate has enlarged the view. Applied now, it would be
        // clamped to the old size.
        SwingUtilities.invokeLater(new ViewPositionUpdater(pane, lastPosition));
        // Update the slider in the figure root
        frame.updateZoom();
    }

    /**
     * Inverse of sizeForScale: subtract the 25 px of margins and divide by chartWidth. A width of
     * 325 with chartWidth 10 gives 30.
     */
    final double scaleForWidth(int i) {
        int w = i-20-5;
        return (double)w/chartWidth();
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;
        // The chart is re-read from the model on every paint.
        chart = model.chart;

        paintChart(g2);
    }

    /**
     * repaints the chart
     */
    public final void refresh() {
        chart = model.chart;
        updateSize();
        // updateSize must run first, because scrollToEnd reads the preferred size.
        scrollToEnd();
        repaint();
    }

    /**
     * Handles scrolling with the mouse wheel.
     */
    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (e.isShiftDown()) {
            JViewport pane = (JViewport)getParent();
            // pos and lastPosition are the same Point. Shift scrolls 3 * amount * rotation pixels
            // horizontally, clamped to the content; Alt zooms by 1.5 at the mouse; plain wheel
            // scrolls vertically.
            final Point lastPosition = pane.getViewPosition();
            final Point pos = lastPosition;
            pos.x += 3*e.getScrollAmount()*e.getWheelRotation();
            pos.x = Math.min((int)(getPreferredSize().getWidth()-pane.getWidth()), pos.x);
            pos.x = Math.max(pos.x, 0);
            pane.setViewPosition(lastPosition);
        } else if (e.isAltDown()) {
            int r = e.getWheelRotation();
            if (r > 0) {
                zoomAt(false, 1.5, e.getX());
            } else if (r < 0) {
                zoomAt(true, 1.5, e.getX());
            }
        } else {
            JViewport pane = (JViewport)getParent();
            final Point lastPosition = pane.getViewPosition();
            final Point pos = lastPosition;
            pos.y += 3*e.getScrollAmount()*e.getWheelRotation();
            pos.y = Math.min((int)(getPreferredSize().getHeight()-pane.getHeight()), pos.y);
            pos.y = Math.max(pos.y, 0);
            pane.setViewPosition(lastPosition);
        }
    }
}
