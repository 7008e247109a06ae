/*
 * Visitor that, for each element whose prototype is the location or edge prototype passed in,
 * inserts that element's comments property into the comment renderer.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;

final class CommentInsertVisitor extends AbstractVisitor {
    private Element location, edge;
    private CommentRenderer renderer;

    CommentInsertVisitor(CommentRenderer renderer, Element location, Element edge) {
        this.renderer = renderer;
        this.location = location;
        this.edge = edge;
    }

    @Override
    public final void visitElement(Element elm) {
        Element proto;

        // Identity comparison, so only elements whose prototype is exactly one of the two given
        // objects qualify.
        if ((proto = elm.getPrototype()) == location || proto == edge) {
            renderer.insert(elm.getLocalProperty("comments"));
        }
    }
}
