/*
 * Mouse listener for the gantt panel. A popup-trigger press or release opens the panel's zoom
 * menu, a left press shows the bar tooltip for the clicked time, and a release hides it. Moving
 * over an enabled panel sets a crosshair cursor.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class GanttMouseHandler extends MouseInputAdapter {
    private GanttPanel chartPanel;

    GanttMouseHandler(GanttPanel panel) {
        super();
        this.chartPanel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        // Right mouse click
        if (e.isPopupTrigger())
            chartPanel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        
        // Mouse LMB clicked
        if (e.getButton() == 1 && chartPanel.chart != null) {
            // The 5-pixel left margin the panel adds when drawing is subtracted before converting;
            // at scale 30, x=65 gives time 60/30 = 2.0.
            double timePos = chartPanel.pixelsToTime(e.getPoint().x - 5);
            chartPanel.tooltip.showBarTooltip(chartPanel.chart, timePos, e);
        }
    }
    @Override
    public final void mouseReleased(MouseEvent e) {
        // Right mouse click
        if (e.isPopupTrigger())
            chartPanel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        chartPanel.tooltip.setVisible(false);
    }
    
    @Override
    public final void mouseMoved(MouseEvent e) {
        if (chartPanel.isEnabled()) {
            chartPanel.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        }
    }
}
