/*
 * Registered by MessageLabelPainter on a message's x and y; any change updates the label painter
 * with the parent's message property.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class MessageLabelListener
        extends AbstractEventListener {
    private MessageLabelPainter owner;

    MessageLabelListener( MessageLabelPainter m ) {
        this.owner = m;
    }

    public final void propertyChanged( Property property, String oldvalue, Object newval, Object oldval ) {
        this.owner.update(property.getParent().getProperty("message"));
    }
}
