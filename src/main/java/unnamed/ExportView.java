package unnamed;

import com.talvitec.gui.ViewOptions;

import java.awt.Graphics;
import java.util.Map;

import org.freehep.graphics2d.VectorGraphics;

/**
 * A variation of the template view used for printing into a graphics object.
 */
final class ExportView extends TemplateView {

    /**
     * Placeholder for graphics object.
     */
    private VectorGraphics exportGraphics;

    // ----------------------------------------------------------------------
    // Class Construction
    // ----------------------------------------------------------------------

    /**
     * Creates a new export view.
     */
    ExportView(Map elementHandlers, ViewOptions options,
               VectorGraphics graphics) {
        // Export views are created without zoom actions.
        super(elementHandlers, options);
        this.exportGraphics = graphics;
    }

    // ----------------------------------------------------------------------
    // Public Overrides
    // ----------------------------------------------------------------------

    /**
     * Returns graphics capable of printing graphical constructs into stream.
     */
    @Override
    public final Graphics getGraphics() {
        // Layout and painting code that asks this component for graphics receives the vector
        // graphics passed at construction, not a screen context.
        return this.exportGraphics;
    }

    /**
     * Returns type of an element.
     */
    @Override
    public final Enum getElementType(int id) {
        return super.getKind(id);
    }
    
}
