/*
 * Left-hand header that paints each chart row's label beside the gantt panel and sizes itself to
 * fit. Painting measures the widest label and the row height from the current font, and
 * computeRowHeaderSize turns these into a size. When that size differs from the preferred size,
 * the header re-registers itself as the scroll pane's row header so the layout picks it up; model
 * must be set before the first paint.
 */
package unnamed;

import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.system.GanttChart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class RowHeaderPanel extends JComponent {

    public GanttModel model;
    
    private final MainScrollPane owner;

    private int labelWidth;

    private int rowHeight;

    public RowHeaderPanel(MainScrollPane owner) {
        this.owner = owner;
        owner.setRowHeaderView(this);
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        GraphicsHints.applyRenderingHints((Graphics2D)g);
        GanttChart chart = model.chart;
        Rectangle r = g.getClipBounds();
        g.setColor(ColorScheme.getInstance().separatorColor);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(CommonConstants.PROCESS_FOREGROUND_COL);
        
        String label;
        int labelHeight = g.getFontMetrics().getMaxAscent();
        rowHeight = labelHeight + g.getFontMetrics().getMaxDescent();
        labelWidth = 0;
        // Baselines start at ascent+5 and step by rowHeight+3, matching the 5-pixel top margin and
        // 3-pixel gap the chart panel uses for its rows.
        for (int i = 0, y = labelHeight+5; i < chart.noOfRows(); i++, y+=rowHeight+3) {
            label = chart.getRow(i).label;
            int width = (int)g.getFontMetrics().getStringBounds(label, g).getWidth();
            if (width > labelWidth) {
                labelWidth = width;
            }
            g.drawString(label, 3, y);
        }

        Dimension size = computeRowHeaderSize();
        g.drawLine(size.width-1, r.y, size.width-1, (int)r.getMaxY());

        // set the component size appropriately
        Dimension prefSize = this.getPreferredSize();
        if (prefSize.width != size.width || prefSize.height != size.height) {
            this.setPreferredSize(size);
            owner.setRowHeaderView(this);
        }
    }

    /**
     * Computes proper size for the heading of chart rows.
     */
    public final Dimension computeRowHeaderSize() {
        // Uses rowHeight and labelWidth from the last paint, so before any paint both are zero.
        int h = 5+(rowHeight+3)*model.chart.noOfRows();
        int w = 3+labelWidth+3;
        return new Dimension(w, h);
    }

}
