/*
 * Creates vector graphics for a fixed export file type. It sizes an invisible white panel to the
 * requested dimensions and passes it to the exporter to obtain the drawing surface.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JPanel;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.exportchooser.AbstractExportFileType;

final class VectorGraphicsFactory implements VectorGraphicsFactoryInterface {
    
    private AbstractExportFileType exportType;
    
    VectorGraphicsFactory(AbstractExportFileType exportType) {
        this.exportType = exportType;
    }
    
    public final VectorGraphics create(OutputStream out, Dimension size) {
        try {
            JPanel panel = new JPanel();
            panel.setSize(size);
            panel.setBackground(Color.white);
            // The panel only supplies the size and background to the exporter.
            return exportType.getGraphics(out, panel);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        // Reached only after an IOException has been printed, so callers may receive null.
        return null;
    }
    
}
