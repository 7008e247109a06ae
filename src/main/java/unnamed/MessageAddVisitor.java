/*
 * Template walker from MessagePainter.attachTemplate that inserts every Message it reaches into
 * the painter.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Message;

final class MessageAddVisitor
        extends AbstractVisitor {
    private MessagePainter painter;

    MessageAddVisitor( MessagePainter p ) {
        this.painter = p;
    }

    @Override
    public final void visitMessage( Message node ) {
        this.painter.insert(node);
    }
}
