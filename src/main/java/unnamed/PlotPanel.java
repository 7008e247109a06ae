/*
 * A fixed-size strip whose width comes from the rotated label height plus the widest tick label
 * for the current y range. Painting clears the clip to white, draws the label, then the ticks.
 * Drawing the ticks also writes plot.yScale, so the scale shared through PlotState is refreshed on
 * each paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Draws the y axis label and the y axis tick values of a plot.
 */
final class PlotPanel extends JPanel
{
    /**
     * Starts as the component font's height and is replaced by the label's string-bounds height
     * after each label is drawn, so later size requests follow the last painted label.
     */
    private double fontHeight = getFontMetrics(getFont()).getHeight();
    private PlotState plot;

    PlotPanel(PlotState plot) {
        super(true);
        this.plot = plot;
    }

    @Override
    public final Dimension getMinimumSize() {
        // Before any range is known, the width is estimated with 1 and 10000 as the two y bounds.
        double yMax = plot.rangeMax == null ? 1 : plot.rangeMax.y;
        double xMax = plot.rangeMin == null ? 10000 : plot.rangeMin.y;
        TickFormatter fmt = plot.formatFactory.createFormatter(yMax, xMax, plot.yOffset);
        float w = 1.0f + plot.labelWidth(fmt, xMax, yMax);
        // Width is label column plus widest tick text plus 5 pixels: with fontHeight 15 and a
        // label width of 30.0, w is 31 and the width is 50.
        return new Dimension((int)fontHeight+(int)w+4, (int)plot.plotHeight);
    }

    @Override
    public final Dimension getMaximumSize() {
        // Minimum, maximum and preferred sizes are equal, so layouts keep the strip at exactly
        // this size.
        return getMinimumSize();
    }

    @Override
    public final Dimension getPreferredSize() {
        return getMinimumSize();
    }

    @Override
    public final void paintComponent(Graphics gc) {
        Graphics2D g2d = (Graphics2D)gc;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.WHITE);
        // The clip is filled before drawing so text from an earlier paint does not remain.
        g2d.fill(g2d.getClip());
        drawAxisLabel(g2d);
        drawAxisTicks(g2d);
    }

    private void drawAxisLabel(Graphics2D g2d) {
        FontMetrics fm = g2d.getFontMetrics();
        String label = plot.data.getYLabel();
        if (plot.logYAction.isSelected())
            label = "log " + label;
        Rectangle2D rect = fm.getStringBounds(label, g2d);
        float x = fm.getAscent() - 1;
        // Centres the label along the plot panel's height: with height 300 and text width 60, y is
        // 180, and the rotated text runs up from 180 to 120.
        float y = (float) (plot.panel.getHeight() + rect.getWidth()) / 2;
        AffineTransform old = g2d.getTransform();
        // Rotates a quarter turn counterclockwise about the text's start point, so the label reads
        // bottom to top.
        g2d.transform(AffineTransform.getQuadrantRotateInstance(-1, x, y));
        g2d.setColor(Color.BLACK);
        g2d.drawString(label, x, y);
        // The old transform is restored so the tick labels are drawn unrotated.
        g2d.setTransform(old);
        fontHeight = rect.getHeight();
    }

    private void drawAxisTicks(Graphics2D g2d) {
        double yOffset = plot.yOffset;
        
        FontMetrics fm = g2d.getFontMetrics();
        // wy moves each tick label's baseline down so the text sits centred on its tick; bottom is
        // the highest position a label may take.
        float wy = fm.getAscent() * .3f;
        float bottom = fm.getAscent() * .6f;

        TickFormatter fmt = plot.formatFactory.createFormatter(plot.rangeMax.y, plot.rangeMin.y, yOffset);
    
        // Pixels per data unit: with plotHeight 201 and a range from 0 to 100, yScale is 2.
        plot.yScale = (plot.plotHeight - 1.0f) / (float) (plot.rangeMax.y - plot.rangeMin.y);
        
        double[] ticks = AxisTicks.computeTicks(
                                            fm.getHeight(), 
                                            plot.rangeMin.y, plot.rangeMax.y, 
                                            yOffset, 
                                            plot.yScale, 
                                            bottom, 
                                            plot.plotHeight / 1.8); 
                                            
        // Baseline for the range minimum, measured from the plot panel's height less one pixel and
        // two font heights.
        float x0 = plot.panel.getHeight() - 1 - 2 * g2d.getFontMetrics().getHeight();
        for (int i = 0; i < ticks.length; i++) {
            double val = ticks[i];
            // With x0 270, a range minimum of 0, val 50 and yScale 2, y is 270 - 1 - 100 = 169.
            float y = x0 - 1 - (float) ((val - plot.rangeMin.y) * plot.yScale);
            // Drawing stops at the first tick above bottom; no later tick in the array is drawn.
            if (y < bottom) break; // Quit
            // Zero is written as a bare "0" instead of going through the formatter.
            String str = val == 0 ? "0" : fmt.format(val);
            Rectangle2D rect = fm.getStringBounds(str, g2d);
            g2d.setColor(Color.black);
            // Right-aligned against the strip's edge with a one-pixel margin.
            g2d.drawString(str, 
                            (float) getWidth() - (float) rect.getWidth() - 1.0f, 
                            y + wy);
        }
    }

}
