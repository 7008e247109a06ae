/*
 * Registered on instance lines' x. On a change it stores the property's parent in watchedElement,
 * then walks that element's template with MessageEndpointVisitor, which reads watchedElement to
 * refresh the messages attached there.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

final class MessageSourceListener
        extends AbstractEventListener {
    final MessagePainter painter;
    private MessageEndpointVisitor endpointVisitor = new MessageEndpointVisitor(this);
    protected Element watchedElement;

    MessageSourceListener( MessagePainter p ) {
        this.painter = p;
    }

    public final void propertyChanged( Property src, String oldval, Object newval, Object oldvalue ) {
        this.watchedElement = src.getParent();
        this.watchedElement.getTemplate().acceptSafe(this.endpointVisitor);
    }
}
