/*
 * Shows the chart for a system built from a trace list model. setSystem builds one shared layout
 * plus a header and a body, and mounts them as the column header and the viewport. The zoom factor
 * is kept here and pushed to both views, and a wheel listener on both zooms around the cursor. The
 * layout is computed on the first paint after a system is set, because it needs a Graphics.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public final class MscScrollPane extends JScrollPane {

    private TraceChart mscLayout;

    EventListPanel body;
    MscHeaderPanel header;

    TalvitecSystem system;

    final TraceListModel listModel;
    final ListSelectionModel selectionModel;

    /**
     * While false, the next paint still has to compute the layout; true is also the state when no
     * system is set.
     */
    private boolean empty;

    String exportFileName = "msc";

    /**
     * Current zoom factor, applied to each new header and body; zoomBy keeps it at 0.25 or more.
     */
    private double zoom = 1;

    private final MscListDataListener listListener
            = new MscListDataListener(this);

    // zooms around the mouse position and keeps that point in place
    private final ZoomWheelListener wheelListener
            = new ZoomWheelListener((delta, factor, e) -> {
                // Over the column header the mouse has a negative y in viewport coordinates, which
                // the next line clamps to the top edge.
                Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getViewport());
                p.y = Math.max(p.y, 0);
                Point prevPos = getViewport().getViewPosition();
                double prevZoom = zoom;
                zoomBy(factor);
                double zoomFactor = zoom / prevZoom;
                Dimension curSize = body.getPreferredSize();
                Dimension visSize = getViewport().getExtentSize();
                // Keeps the content point under the mouse fixed, e.g. view x 100, mouse x 50 and
                // zoom 1 to 1.25 give round(150 × 1.25) − 50 = 138.
                int x = (int) Math.round((prevPos.x + p.x) * zoomFactor) - p.x;
                int y = (int) Math.round((prevPos.y + p.y) * zoomFactor) - p.y;
                // Clamps to the scrollable range; when the content is smaller than the viewport
                // the upper bound is negative and 0 wins.
                x = Math.max(0, Math.min(x, curSize.width - visSize.width));
                y = Math.max(0, Math.min(y, curSize.height - visSize.height));
                final Point pos = new Point(x, y);
                // Deferred so the move runs after the events already queued on the event thread.
                SwingUtilities.invokeLater(() -> getViewport().setViewPosition(pos));
            });

    public MscScrollPane(TalvitecSystem system, TraceListModel listModel, ListSelectionModel selectionModel) {
        this.listModel = listModel;
        this.selectionModel = selectionModel;
        // Registered once here on the final list model, so it stays in place across later
        // setSystem calls.
        listModel.addListDataListener(listListener);
        setSystem(system);
    }

    /**
     * Each call with a non-null system builds a fresh layout and fresh views at the current zoom,
     * and a null system clears both views.
     */
    public final void setSystem(TalvitecSystem system) {
        this.system = system;
        if (system != null) {
            mscLayout = new TraceChart(system, listModel);
            header = new MscHeaderPanel(mscLayout);
            body = new EventListPanel(mscLayout, selectionModel);
            header.setZoom(zoom);
            body.setZoom(zoom);
            body.addMouseWheelListener(wheelListener);
            header.addMouseWheelListener(wheelListener);
            // Popup requests on either view fall back to this scroll pane's popup menu.
            body.setInheritsPopupMenu(true);
            header.setInheritsPopupMenu(true);
            setViewportView(body);
            setColumnHeaderView(header);
            empty = false;
            repaint();
        } else {
            empty = true;
            setViewportView(null);
            setColumnHeaderView(null);
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (!empty) {
            // The flag is then set so later paints skip the layout, and revalidate picks up the
            // sizes the layout produced.
            mscLayout.computeLayout(g);
            empty = true;
            revalidate();
        }
        super.paint(g);
    }

    public final void setZoom(double zoom) {
        this.zoom = zoom;
        if (header != null) {
            header.setZoom(this.zoom);
        }
        if (body != null) {
            body.setZoom(this.zoom);
        }
    }

    final void zoomBy(double factor) {
        // E.g. zoom 0.3 with factor 0.5 gives 0.15, which is raised to 0.25; there is no upper
        // limit.
        setZoom(Math.max(zoom * factor, 0.25));
    }

    public final void exportMsc(boolean vector) {
        EncapsulatedWriter exporter = new MscExporter(this,
                Main.getExportDir(), vector);
        exporter.setDescription("MSC");
        // The default target is exportFileName inside the export directory.
        exporter.setDefaultPath(new File(Main.getExportDir(), exportFileName).getAbsolutePath());
        exporter.showDialog(this, "Export MSC", exportFileName);
    }

}
