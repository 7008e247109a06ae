/*
 * Keeps a chart and its two headers in step: attach gives all three one model, refreshAll redraws
 * them, and updateZoom copies the chart's scale to the time ruler.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JScrollPane;

public class MainScrollPane extends JScrollPane {

    public GanttPanel content;
    public RowHeaderPanel topHeader;
    public TimeRulerHeader leftHeader;
    public Font font;

    public final void refreshAll() {
        // Checked only when assertions are enabled, but callers must be on the event dispatch
        // thread.
        if (!assertionsDisabled && !EventQueue.isDispatchThread()) {
            throw new AssertionError();
        }
        content.refresh();
        topHeader.repaint();
        leftHeader.repaint();
    }

    /**
     * Shows the model in the content and both headers. Same thread rule as refreshAll.
     */
    public final void attach(GanttModel model) {
        content.model = model;
        topHeader.model = model;
        leftHeader.model = model;
        refreshAll();
    }

    public final void updateZoom() {
        // Call after content.scale changes, so the ruler shows the same value as a double.
        leftHeader.setScale(content.scale.doubleValue());
        content.setScale(content.scale);
    }

    private static boolean assertionsDisabled = !MainScrollPane.class.desiredAssertionStatus();

}
