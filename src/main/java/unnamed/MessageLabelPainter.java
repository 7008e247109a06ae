/*
 * Places a message's text label and keeps it in step with the model. The label is centred
 * horizontally on its own X and placed vertically relative to the parent message's Y. The
 * listeners react to the message's x and y and to the label text's f property.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.LscNode;
import com.talvitec.model.core2.lsc.Message;

import java.awt.Font;

public final class MessageLabelPainter
        extends PropertyLabelRenderer {
    private MessageLabelListener listener = new MessageLabelListener(this);

    public MessageLabelPainter( ViewOptions options ) {
        super(options, 8, "#message", "message");
    }

    @Override
    public final void addListeners( Element element ) {
        // Must register the same listeners on the same properties that removeListeners drops, or
        // detaching leaves listeners behind.
        super.addListeners(element);
        Element message =
                (Element) element.getPropertyValue(this.propertyKey);
        message.getProperty("x").addListener(this.listener);
        message.getProperty("y").addListener(this.listener);
        message.getProperty(this.labelPropertyName).getProperty("f").addListener(this.textListener);
    }

    @Override
    public final void removeListeners( Element labelElem ) {
        super.removeListeners(labelElem);
        Element message = (Element) labelElem.getPropertyValue(this.propertyKey);
        message.getProperty("x").removeListener(this.listener);
        message.getProperty("y").removeListener(this.listener);
        message.getProperty(this.labelPropertyName).getProperty("f").removeListener(this.textListener);
    }

    @Override
    public final int getX2( Element labelElem ) {
        // Centres the text on the label's X with integer division. Example: X 100 with a text
        // width of 41 gives 100 - 20 = 80.
        String label = this.getText((Property) labelElem);
        Font f = this.getFont((Property) labelElem);
        int w = LscNode.getWidth(label, f, null);

        return labelElem.getX() - w / 2;
    }

    @Override
    public final int getY2( Element e ) {
        // The label's y is an offset from its parent message. Example: a message at Y 200 with a
        // label y of -12 draws at 188.
        return ((Message) e.getParent()).getY() + e.getY();
    }
}
