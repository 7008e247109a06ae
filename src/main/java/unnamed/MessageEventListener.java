/*
 * Relays model events for messages to one MessagePainter: a removal is passed on before it happens
 * and an insertion after it. Property, source and target changes become an update. The node
 * parameter named index is the child node itself, not a position. propertyChanged updates the
 * property's parent element.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.Message;

final class MessageEventListener
        extends AbstractEventListener {
    private MessagePainter painter;

    MessageEventListener( MessagePainter p ) {
        this.painter = p;
    }

    public final void beforeRemoval( Node parent, Node index ) {
        this.painter.remove(index);
    }

    public final void afterInsertion( Node parent, Node index ) {
        this.painter.insert(index);
    }

    public final void propertyChanged( Property property, String oldvalue, Object newval, Object oldval ) {
        this.painter.update(property.getParent());
    }

    public final void messageSourceChanged( Message message, InstanceLine oldSrc, InstanceLine newSrc ) {
        this.painter.update(message);
    }

    public final void messageTargetChanged( Message message, InstanceLine oldTrg, InstanceLine newTrg ) {
        this.painter.update(message);
    }
}
