/*
 * Emphasizes at most one element at a time. When asked for a colour, it returns EMPH_COL for the
 * stored object that is identical to the highlighted element, and otherwise defers to the base
 * renderer. Changing the highlight repaints the old element and then the new one.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;

public final class HighlightProvider extends LocationRenderer {

    private Element highlighted = null;

    public HighlightProvider() {
        super(10, null, null, null, null);
    }

    public final Color getStateColor(ElementStore store, int index, Color c) {
        // This is an identity comparison, so an equal but distinct object is not highlighted.
        if (store.objects[index] == this.highlighted)
            return EMPH_COL;
        
        return super.getStateColor(store, index, c);
    }

    private void refreshHighlight() {
        if (highlighted != null) {
            ElementStore nodes;
            if ((nodes = getStateSet(highlighted)) != null)
                this.editor.repaintElement(nodes.indexOf(highlighted, type));
        }
    }

    public final void setHighlighted(Element highlighted) {
        // Repainting before and after the assignment redraws the old element without emphasis and
        // the new one with it. Setting the same element again does nothing.
        if (this.highlighted != highlighted) {
            refreshHighlight();
            this.highlighted = highlighted;
            refreshHighlight();
        }
    }

}
