package unnamed;

import com.talvitec.gui.ViewOptions;

import java.awt.Graphics;
import java.util.Map;

/**
 * A variation of the template view used for printing into image.
 */
final class ImageView extends TemplateView {

    /** Graphics component used by the view during export. */
    private Graphics imageGraphics;

    /**
     * Creates template view ready to be printed into graphics component.
     */
    ImageView(Map elementHandlers, ViewOptions options, Graphics g) {
        // Image views are created without zoom actions.
        super(elementHandlers, options);
        this.imageGraphics = g;
    }

    // ----------------------------------------------------------------------
    // Public Overrides
    // ----------------------------------------------------------------------

    /**
     * Returns graphics capable of printing graphical constructs into an image.
     */
    @Override
    public final Graphics getGraphics() {
        // Graphics requested from this component come from the image supplied at construction, not
        // from the screen.
        return this.imageGraphics;
    }

    /**
     * Returns type of an element.
     */
    @Override
    public final Enum getElementType(int id) {
        return super.getKind(id);
    }
    
}
