/*
 * Tracks a set of emphasized elements and repaints every one of them whenever the set changes.
 * Adding an element repaints all marked elements, including the new one. Clearing repaints the
 * marked elements before it empties the set.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.HashSet;
import java.util.Set;

public final class ElementMarkProvider extends EdgeRenderer {

    public ElementMarkProvider() {
        super(8, null, null, null, null, null, null, null);
    }

    private final Set<Element> elements = new HashSet<Element>();

    public final boolean isEmphasized(Element element) {
        return this.elements.contains(element);
    }

    /**
     * Elements for which getStateSet returns null have no store here, so they are skipped rather
     * than repainted.
     */
    private void repaintAll() {
        for (Element element : this.elements) {
            ElementStore nodes;
            if ((nodes = getStateSet(element)) != null) {
                editor.repaintElement(nodes.indexOf(element, type));
            }
        }
    }

    public final void mark(Element element) {
        this.elements.add(element);
        repaintAll();
    }

    /**
     * The repaint has to run while the set still holds the marked elements; after clear() the loop
     * would find nothing to repaint.
     */
    public final void clearMarks() {
        repaintAll();
        this.elements.clear();
    }

}
