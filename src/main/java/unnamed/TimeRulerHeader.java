/*
 * Column header drawing a time ruler above the gantt chart. Each whole time unit i up to endTime
 * maps to x = 5 + scale·i, and a number with a tick is drawn there only when it lies at least one
 * widest-label width past the previous label, so labels do not overlap. computeColumnHeaderSize
 * gives the width up to the end time plus 20 pixels, and paint re-registers the header when that
 * size changes; model must be set before painting.
 */
package unnamed;

import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.system.concrete.Limit;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class TimeRulerHeader extends JComponent {
    public GanttModel model;
    private final MainScrollPane owner;

    private double scale;

    private int ascent;

    public TimeRulerHeader(MainScrollPane owner) {
        this.owner = owner;
        owner.setColumnHeaderView(this);
    }

    public final void setScale(double scale) {
        this.scale = scale;
        this.repaint();
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        GraphicsHints.applyRenderingHints((Graphics2D)g);
        Rectangle r = g.getClipBounds();

        g.setColor(ColorScheme.getInstance().separatorColor);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(CommonConstants.PROCESS_FOREGROUND_COL);

        int endTime = endTime();
        int maxSize = (int)g.getFontMetrics().getStringBounds(Integer.toString(endTime), g).getWidth();
        
        ascent = g.getFontMetrics().getMaxAscent();
        int textY = 3 + ascent;
        // Starting at Integer.MIN_VALUE lets the first label, at time 0, always pass the spacing
        // test.
        int lastWidth = Integer.MIN_VALUE;
        int i = 0, x;
        // The loop stops past the end time or at the clip's right edge. For example, with scale 2
        // and 10-pixel labels, labels appear at times 0, 5 and 10 (x = 5, 15, 25).
        while (i <= endTime && (x = 5 + (int)(scale * i)) <= r.x+r.width-1) {
            if (lastWidth + maxSize <= x) {
                g.drawString(Integer.toString(i),x,textY);
                g.drawLine(x,textY+2,x,textY+2+4);
                lastWidth = x;
            }
            i++;
        }

        Dimension size = computeColumnHeaderSize();
        int lastRow = size.height-1;
        if (lastRow >= r.y && lastRow <= r.getMaxY()) {
            g.drawLine(r.x, lastRow, (int)r.getMaxX(), lastRow);
        }
        Dimension prefSize = getPreferredSize();
        if (prefSize.width != size.width || prefSize.height != size.height) {
            setPreferredSize(size);
            owner.setColumnHeaderView(this);
        }
    }

    /**
     * Computes the size for this heading.
     */
    public final Dimension computeColumnHeaderSize() {
        double endTime = endTime();
        int w = 5+(int)(scale*endTime);
        w += 20;
        // Height covers a 3-pixel top gap, the text ascent, a 2-pixel gap and the 4-pixel tick;
        // ascent stays zero until the first paint.
        int h = 3 + ascent + 2 + 4;
        return new Dimension(w, h);
    }
    
    /**
     * @return the end time relative to which the ruler should display.
     * This is the end of the chart, or the scale of the model, if this
     * is longer.
     */
    private int endTime() {
        Limit limit = model.chart.maximalNonInfiniteEndTime();
        double endTime = (limit.isUnbounded()
                ? 0 : limit.getValue());
        if (model.scale > endTime) {
            endTime = model.scale;
        }
        return (int)Math.ceil(endTime);
    }
}
