/*
 * Holds one table row: an element, a label, a visibility flag and the text shown for it. The first
 * constructor builds the text with a path-building visitor over the element, or uses "Unknown" for
 * a null element; the second takes the path text directly and keeps no element.
 */
package unnamed;

import com.talvitec.model.core2.Element;

final class ElementRow {
    final Element element;
    final String text;
    final String label;
    final boolean visible;

    ElementRow(final Element element, final String label, final boolean visible) {
        this.element = element;
        this.label = label;
        if (element == null)
            this.text = "Unknown";
        else {
            final StringBuffer buf = new StringBuffer();
            element.acceptSafe(new PathBuilderVisitor(buf));
            this.text = buf.toString();
        }
        this.visible = visible;
    }

    ElementRow(final String path, final String label, final boolean visible) {
        this.element = null;
        this.label = label;
        this.text = path;
        this.visible = visible;
    }

}
