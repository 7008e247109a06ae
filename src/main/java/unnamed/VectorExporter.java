/*
 * Writes the chart with both headers into one vector file. The page is as wide as the row header
 * plus the chart, and as tall as the ruler plus the chart. Each part is painted under its own
 * translation and clip.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.freehep.graphics2d.VectorGraphics;

final class VectorExporter extends EncapsulatedWriter {

    private MainScrollPane panel;

    VectorExporter(MainScrollPane panel, File output) {
        super(output);
        this.panel = panel;
    }

    @Override
    public final boolean writeFile(File file) {
        FileOutputStream out = null;
        try {
            Dimension ttBounds = panel.topHeader.computeRowHeaderSize();
            Dimension ltBounds = panel.leftHeader.computeColumnHeaderSize();
            Dimension ctBounds = panel.content.preferredChartSize();
            // E.g. a 120×400 row header, an 800×30 ruler and an 800×400 chart give a 920×430 page.
            Dimension bounds = new Dimension(ttBounds.width + ctBounds.width,
                    ltBounds.height + ctBounds.height);
            out = new FileOutputStream(file);
            VectorGraphics g = create(out, bounds);
            g.startExport();
            // setTransform replaces the whole transform, so each part is placed from the page
            // origin; the row header goes below the ruler.
            g.setTransform(AffineTransform.getTranslateInstance(0, ltBounds.height));
            g.setClip(0, 0, ttBounds.width, ttBounds.height);
            panel.topHeader.paintComponent(g);
            // The ruler and the chart start 3 pixels left of the row header's edge, e.g. at x 117
            // with a 120-wide row header.
            g.setTransform(AffineTransform.getTranslateInstance(ttBounds.width - 3, 0));
            g.setClip(0, 0, ltBounds.width, ltBounds.height);
            panel.leftHeader.paintComponent(g);
            g.setTransform(AffineTransform.getTranslateInstance(ttBounds.width - 3, ltBounds.height));
            g.setClip(0, 0, ctBounds.width, ctBounds.height);
            panel.content.paintChart(g);
            g.endExport();
            return true;
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked ones included; the throw keyword
            // only satisfies the compiler.
            throw sneakyThrow(t);
        } finally {
            // Runs on success and on failure; a failing close is ignored so it cannot replace the
            // earlier result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already closed or unusable; nothing more to release
                }
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it checks nothing and the original throwable
        // propagates.
        throw (T) thrown;
    }

}
