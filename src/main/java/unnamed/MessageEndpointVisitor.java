/*
 * Template walker for MessageSourceListener: each message whose source or target is the watched
 * element is updated, then its label is updated, through the shared painter.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Message;

final class MessageEndpointVisitor
        extends AbstractVisitor {
    private MessageSourceListener listener;

    MessageEndpointVisitor( MessageSourceListener l ) {
        this.listener = l;
    }

    @Override
    public final void visitMessage( Message node ) {
        if( node.getSource() == this.listener.watchedElement || node.getTarget() == this.listener.watchedElement ) {
            this.listener.painter.update(node);
            this.listener.painter.updateLabel(node.getProperty("message"));
        }
    }
}
