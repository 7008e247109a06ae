/*
 * Paints a two-dimensional chart of the owner's data set: the x axis label, horizontal grid lines,
 * x tick labels with vertical grid lines, then each series as bars, intervals or a filled area
 * plus its line and markers, then a frame and an optional cursor. Every value lives in the shared
 * PlotState. Each paint recomputes plotHeight, scaleX and scaleY there before toScreen and the
 * series drawing read them. Check boxes in the owner choose the log label, the grids and lighter
 * or transparent fills, and the owner's reusable line and rect are overwritten on each use.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

final class PlotAreaPanel extends JPanel {
    /**
     * The shared plot state: data set, range from origin to max, scales, options and the reusable
     * shapes; this panel writes plotHeight, scaleX and scaleY into it while painting.
     */
    private PlotState owner;

    PlotAreaPanel(PlotState owner) {
        super(true);
        this.owner = owner;
    }

    /**
     * Shifts x one pixel right and flips y so larger values go up; with origin (0,0), scaleX 2,
     * scaleY 3 and plotHeight 100, the point (5,10) becomes (11,69).
     */
    private Point2D.Double toScreen(Point2D.Double point) {
        return new Point2D.Double(1.0 + (point.x - owner.origin.x) * owner.scaleX,
                owner.plotHeight - 1.0F - (point.y - owner.origin.y) * owner.scaleY);
    }

    @Override
    public final void paintComponent(Graphics graphics) {
        Graphics2D g;
        // The hints go on the graphics passed in, so they hold for all drawing in this paint.
        GraphicsHints.applyTo(g = (Graphics2D) graphics);
        super.paintComponent(graphics);
        // Two font lines below the plot stay free for the tick labels and the axis label; a 300
        // pixel panel with a 15 pixel font leaves a plotHeight of 269.
        owner.plotHeight = getHeight() - 1 - 2 * g.getFontMetrics().getHeight();
        String xLabel = owner.dataSet.getXLabel();
        if (owner.logX.isSelected()) {
            xLabel = "log " + xLabel;
        }

        FontMetrics labelMetrics;
        Rectangle2D labelBounds = (labelMetrics = g.getFontMetrics()).getStringBounds(xLabel, g);
        g.setColor(Color.black);
        // The label is centred horizontally, and its baseline is raised by the descent so
        // descenders stay inside the panel.
        g.drawString(xLabel, (float) (getWidth() - labelBounds.getWidth()) / 2.0F,
                getHeight() - labelMetrics.getDescent());

        // Pixels per data unit on each axis; a y range of 0 to 50 with a plotHeight of 101 gives
        // scaleY 2.
        owner.scaleY = (owner.plotHeight - 1.0F) / (float) (owner.max.y - owner.origin.y);
        owner.scaleX = (float) (owner.plotArea.getWidth() - 1) / (float) (owner.max.x - owner.origin.x);
        // An empty or inverted range gives a scale of zero or below, and then nothing more is
        // drawn, neither series nor frame.
        if (owner.scaleX <= 0.0F || owner.scaleY <= 0.0F) {
            return;
        }

        // Grid and series lines get a width that follows the font scale.
        g.setStroke(new BasicStroke(1.0F * Main.mainOptions.fontScale));

        // horizontal grid lines
        double yStep = owner.yStep;
        FontMetrics yMetrics;
        // The loop below stops at the first tick whose line would lie above this margin from the
        // top.
        float topMargin = (yMetrics = g.getFontMetrics()).getAscent() * 0.6F;
        owner.scaleY = (owner.plotHeight - 1.0F) / (float) (owner.max.y - owner.origin.y);
        double[] yTicks = AxisTicks.computeTicks(yMetrics.getHeight(), owner.origin.y, owner.max.y, yStep,
                owner.scaleY, topMargin, owner.plotHeight / 1.8);

        for (int i = 0; i < yTicks.length; i++) {
            double tick = yTicks[i];
            float y;
            if ((y = owner.plotHeight - 1.0F - (float) ((tick - owner.origin.y) * owner.scaleY)) < topMargin) {
                break;
            }

            // The first tick gets no grid line.
            if (owner.showHorizontalGrid.isSelected() && i > 0) {
                g.setColor(Color.lightGray);
                owner.line.setLine(2.0, y, getWidth(), y);
                owner.icons.drawLine(g, owner.line);
            }
        }

        // x-axis tick labels and vertical grid lines
        FontMetrics xMetrics;
        float labelGap = (xMetrics = g.getFontMetrics()).getAscent() * 0.3F;
        TickFormatter formatter;
        // Half the width of the label for the largest x value; the loop below stops at the first
        // tick closer than this to the right edge.
        float halfLabelWidth = (float) xMetrics.getStringBounds(
                (formatter = owner.formatFactory.createFormatter(owner.max.x, owner.origin.x, owner.xStep))
                        .format(owner.max.x), g).getWidth() / 2.0F;
        double tickStart = owner.labelWidth(formatter, owner.origin.x, owner.max.x);
        float labelY = owner.plotHeight + xMetrics.getAscent() + labelGap;
        double[] xTicks = AxisTicks.computeTicks(tickStart, owner.origin.x, owner.max.x, owner.xStep,
                owner.scaleX, halfLabelWidth, getWidth() / 2.4);

        for (int i = 0; i < xTicks.length; i++) {
            double tick = xTicks[i];
            float x;
            if ((x = (float) ((tick - owner.origin.x) * owner.scaleX)) > getWidth() - halfLabelWidth) {
                break;
            }

            // Zero is written as a plain 0 whatever the formatter gives; each label is centred on
            // its tick but pushed right so none starts left of the panel.
            String tickLabel = tick == 0.0 ? "0" : formatter.format(tick);
            Rectangle2D tickBounds = xMetrics.getStringBounds(tickLabel, g);
            g.setColor(Color.black);
            g.drawString(tickLabel, Float.max(x - (float) tickBounds.getWidth() / 2.0F, 0.0F), labelY);
            if (owner.showVerticalGrid.isSelected() && i > 0) {
                g.setColor(Color.lightGray);
                owner.line.setLine(x, 0.0, x, owner.plotHeight);
                owner.icons.drawLine(g, owner.line);
            }
        }

        DataSet2D dataSet = owner.dataSet;
        for (Iterator seriesIterator = dataSet.iterator(); seriesIterator.hasNext();) {
            Data2D series = (Data2D) seriesIterator.next();
            if (series.isEmpty()) {
                continue;
            }

            String type;
            // A type holding any of the three fill letters gets a fill and a darker outline; the
            // branches below test for bars, then intervals, then area, and only the first match is
            // drawn.
            if ((type = series.getType()).indexOf(97) >= 0 || type.indexOf(98) >= 0 || type.indexOf(105) >= 0) {
                Color fill;
                Color outline = (fill = series.getColor()).darker();
                if (owner.lighterColors.isSelected()) {
                    // Each channel keeps 30 percent of its distance from white: a red of 55
                    // becomes 255 - 200 * 0.3 = 195.
                    fill = new Color((int) (255.0 - (255 - fill.getRed()) * 0.3),
                            (int) (255.0 - (255 - fill.getGreen()) * 0.3),
                            (int) (255.0 - (255 - fill.getBlue()) * 0.3));
                }

                if (owner.transparentFills.isSelected()) {
                    // Alpha 128 makes fill and outline about half transparent.
                    fill = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), 128);
                    outline = new Color(outline.getRed(), outline.getGreen(), outline.getBlue(), 128);
                }

                if (type.indexOf(98) >= 0) {
                    double barWidth;
                    // Bars are as wide as the smallest gap between x values, capped at the whole x
                    // range.
                    if ((barWidth = series.getXMinDifference()) > owner.max.x - owner.origin.x) {
                        barWidth = owner.max.x - owner.origin.x;
                    }

                    double barPixels = barWidth * owner.scaleX;
                    for (Iterator points = series.iterator(); points.hasNext();) {
                        Point2D.Double point = (Point2D.Double) points.next();
                        double left = (point.x - owner.origin.x) * owner.scaleX;
                        // With a flat y range the bar fills the plot height; otherwise it reaches
                        // from the point's value down to the origin line.
                        if (owner.origin.y == owner.max.y) {
                            owner.rect.setRect(left, 0.0, barPixels, owner.plotHeight);
                        } else {
                            owner.rect.setRect(left, owner.plotHeight - 1.0F - (point.y - owner.origin.y) * owner.scaleY,
                                    barPixels, (point.y - owner.origin.y) * owner.scaleY);
                        }

                        g.setColor(fill);
                        g.fill(owner.rect);
                        g.setColor(outline);
                        g.draw(owner.rect);
                    }
                } else if (type.indexOf(105) >= 0) {
                    // points come in pairs, each pair spanning one interval
                    Iterator points = series.iterator();
                    while (points.hasNext()) {
                        Point2D.Double start = (Point2D.Double) points.next();
                        // Each pair gives a rectangle from the first x to the second, spanning
                        // vertically between the two y values, whichever is higher.
                        Point2D.Double end = (Point2D.Double) points.next();
                        double left = (start.x - owner.origin.x) * owner.scaleX;
                        double right = (end.x - owner.origin.x) * owner.scaleX;
                        if (owner.origin.y == owner.max.y) {
                            owner.rect.setRect(left, 0.0, right - left, owner.plotHeight);
                        } else if (start.y < end.y) {
                            owner.rect.setRect(left, owner.plotHeight - 1.0F - (end.y - owner.origin.y) * owner.scaleY,
                                    right - left, (end.y - start.y) * owner.scaleY);
                        } else {
                            owner.rect.setRect(left, owner.plotHeight - 1.0F - (start.y - owner.origin.y) * owner.scaleY,
                                    right - left, (start.y - end.y) * owner.scaleY);
                        }

                        g.setColor(fill);
                        g.fill(owner.rect);
                        g.setColor(outline);
                        g.draw(owner.rect);
                    }
                } else if (type.indexOf(97) >= 0) {
                    Path2D.Double area;
                    (area = owner.pathOf(series)).lineTo((series.getMaximum().x - owner.origin.x) * owner.scaleX,
                            owner.plotHeight - 1.0F);
                    // The series path is closed along the bottom edge from the largest to the
                    // smallest x, so the region under the curve is filled.
                    area.lineTo((series.getMinimum().x - owner.origin.x) * owner.scaleX, owner.plotHeight - 1.0F);
                    area.closePath();
                    g.setColor(fill);
                    g.fill(area);
                    g.setColor(outline);
                    g.draw(area);
                }
            }

            g.setColor(series.getColor());
            // Screen points are collected once and reused for both the line and the markers.
            PointMapper mapper = new PointMapper(point -> toScreen(point));
            Iterable pointSource = series;
            List<Point2D.Double> screenPoints = new ArrayList<>();
            Point2D.Double lastKept = null;
            Point2D.Double pending = null;
            // drop points closer than a pixel; before a larger jump the last dropped point is kept
            for (Point2D.Double point : (Iterable<Point2D.Double>) pointSource) {
                Point2D.Double screen = mapper.function.apply(point);
                if (lastKept != null) {
                    double distance;
                    // Distance is measured in pixels as |dx| + |dy| from the last kept point:
                    // after keeping (10,10), a point at (10.5,10) is held back, and a following
                    // (14,10) adds both (10.5,10) and (14,10).
                    if ((distance = Math.abs(screen.x - lastKept.x) + Math.abs(screen.y - lastKept.y)) >= 3.0
                            && pending != null) {
                        screenPoints.add(pending);
                        screenPoints.add(screen);
                        lastKept = screen;
                        pending = null;
                        continue;
                    }
                    // A step of one to three pixels keeps the new point and drops any held one.
                    if (distance >= 1.0) {
                        screenPoints.add(screen);
                        lastKept = screen;
                        pending = null;
                        continue;
                    }
                    // Only the latest held point is remembered; earlier ones are lost.
                    pending = screen;
                    continue;
                }
                screenPoints.add(screen);
                lastKept = screen;
            }

            char[] lineChars = IconFactory.lineChars;
            for (int i = 0; i < lineChars.length; i++) {
                char lineStyle = lineChars[i];
                // The first line letter in lineChars order that the type contains sets the stroke,
                // and only one line is drawn.
                if (type.indexOf(lineStyle) >= 0) {
                    Path2D.Double path = owner.pathThrough(screenPoints);
                    IconFactory.drawPath(g, lineStyle, path);
                    break;
                }
            }

            char marker = '\0';
            char[] pointChars = IconFactory.pointChars;
            for (int i = 0; i < pointChars.length; i++) {
                char candidate = pointChars[i];
                // Likewise the first marker letter in pointChars order picks the single marker
                // drawn at each kept point.
                if (type.indexOf(candidate) >= 0) {
                    marker = candidate;
                    break;
                }
            }

            if (marker != '\0') {
                for (Point2D.Double point : screenPoints) {
                    owner.icons.drawPoint(g, point.x, point.y, marker);
                }
            }
        }

        g.setColor(Color.black);
        // The frame is drawn after the series so it lies over bars that touch the border.
        owner.rect.setRect(0.0, 0.0, getWidth() - 1, owner.plotHeight);
        g.draw(owner.rect);
        // The cursor shows only when enabled and at a non-zero x; its pixel is cursorX times
        // scaleX, and its line runs from the top to plotHeight - 1.
        if (owner.showCursor && owner.cursorX != 0.0) {
            // dashed cursor line with a marker below the plot area
            Path2D.Double cursorLine = new Path2D.Double();
            double cursorPixel = owner.cursorX * owner.scaleX;
            cursorLine.moveTo(cursorPixel, 0.0);
            cursorLine.lineTo(cursorPixel, owner.max.y * owner.scaleY - owner.origin.y * owner.scaleY);
            cursorLine.closePath();
            g.setColor(Color.BLACK);
            // Dashes of 9 pixels on and 9 off.
            g.setStroke(new BasicStroke(1.0F, 0, 2, 0.0F, new float[]{9.0F}, 0.0F));
            g.fill(cursorLine);
            g.draw(cursorLine);
            g.setColor(Color.GREEN);
            double baseline = owner.plotHeight;
            // A green triangle 8 pixels wide and 5 high points up at the cursor, its tip 2 pixels
            // below the plot.
            g.fillPolygon(new int[]{(int) cursorPixel - 8 / 2, (int) cursorPixel, (int) cursorPixel + 8 / 2},
                    new int[]{(int) baseline + 2 + 5, (int) baseline + 2, (int) baseline + 2 + 5}, 3);
        }
    }
}
