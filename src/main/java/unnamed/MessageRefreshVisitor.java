/*
 * Template walker from MessagePainter.detachTemplate that updates every Message it reaches through
 * the painter.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Message;

final class MessageRefreshVisitor
        extends AbstractVisitor {
    private MessagePainter painter;

    MessageRefreshVisitor( MessagePainter p ) {
        this.painter = p;
    }

    @Override
    public final void visitMessage( Message node ) {
        this.painter.update(node);
    }
}
