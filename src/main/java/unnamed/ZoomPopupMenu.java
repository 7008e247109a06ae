/*
 * Context menu for the gantt view offering zoom to fit, zoom in, zoom out and export. Zoom in and
 * out delegate to the content panel's zoom, which applies a factor of 1.7 around the view centre.
 * Zoom to fit computes a scale that fits the chart into the viewport width, then updates the panel
 * size and the frame's zoom control. Export opens a vector export dialog for the scroll pane with
 * portrait PostScript orientation and a default gantt.eps file in the export directory.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;

import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.ps.PSGraphics2D;

public final class ZoomPopupMenu extends JPopupMenu {

    /**
     * Icons are 16 pixels scaled by the global font scale and rounded; at font scale 1.5 they are
     * 24 pixels square. They are built when the class loads, so Main.mainOptions must be ready by
     * then.
     */
    private static final Icon zoomFitIcon = SvgMultiResolutionImage.createSizedIcon("zoom.svg", Math.round(16.0F * Main.mainOptions.fontScale), Math.round(16.0F * Main.mainOptions.fontScale));
    private static final Icon zoomInIcon = SvgMultiResolutionImage.createSizedIcon("zoom-in.svg", Math.round(16.0F * Main.mainOptions.fontScale), Math.round(16.0F * Main.mainOptions.fontScale));
    private static final Icon zoomOutIcon = SvgMultiResolutionImage.createSizedIcon("zoom-out.svg", Math.round(16.0F * Main.mainOptions.fontScale), Math.round(16.0F * Main.mainOptions.fontScale));
    private static final Icon exportIcon = SvgMultiResolutionImage.createSizedIcon("export.svg", Math.round(16.0F * Main.mainOptions.fontScale), Math.round(16.0F * Main.mainOptions.fontScale));

    private final JMenuItem zoomFitItem, zoomInItem, zoomOutItem, exportItem;
    private final MainScrollPane owner;

    public ZoomPopupMenu(MainScrollPane owner) {
        this.owner = owner;
        zoomFitItem = new JMenuItem(GanttPanel.strings.getString("ptdp_zoomFit"), zoomFitIcon);
        this.add(zoomFitItem);
        zoomInItem = new JMenuItem(GanttPanel.strings.getString("ptdp_zoomIn"), zoomInIcon);
        this.add(zoomInItem);
        zoomOutItem = new JMenuItem(GanttPanel.strings.getString("ptdp_zoomOut"), zoomOutIcon);
        this.add(zoomOutItem);
        this.addSeparator();
        exportItem = new JMenuItem(GanttPanel.strings.getString("ptdp_export"), exportIcon);
        this.add(exportItem);
        zoomFitItem.addActionListener(e -> zoomFit());
        zoomInItem.addActionListener(e -> zoomIn());
        zoomOutItem.addActionListener(e -> zoomOut());
        exportItem.addActionListener(e -> exportEps());
    }

    private void exportEps() {
        vectorExport(owner, "export", "Export MSC");
    }

    private static void vectorExport(MainScrollPane chartScrollPane, String param, String title) {
        EncapsulatedWriter vectorExporter;
        vectorExporter = new VectorExporter(chartScrollPane, Main.getExportDir());
        UserProperties userProperties = new UserProperties();
        userProperties.setProperty(PSGraphics2D.ORIENTATION, "Portrait");
        vectorExporter.exportProperties = userProperties;
        vectorExporter.setExportPath(new File(Main.getExportDir(), "gantt.eps").getAbsolutePath());
        vectorExporter.showExportDialog(chartScrollPane.getParent(), title, param);
    }

    private void zoomIn() {
        owner.content.zoom(true);
    }

    private void zoomOut() {
        owner.content.zoom(false);
    }

    private void zoomFit() {
        GanttPanel cp = owner.content;
        JViewport pane = (JViewport) cp.getParent();
        // scaleForWidth subtracts the panel's 25 pixels of margin and divides by the chart width
        // in time units. For example, a 1025-pixel viewport over a chart ending at time 50 gives
        // scale 1000/50 = 20.
        cp.scale = cp.scaleForWidth(pane.getWidth());
        cp.updateSize();
        cp.frame.updateZoom();
    }

}
