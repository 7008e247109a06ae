/*
 * Drags a message or its label, and picks the command by how many selected elements move. When
 * several elements move, TranslationYCommand shifts them vertically only and resizes the view. A
 * single element, or none, uses TranslationMessageLabelCommand with ordinary two-axis moves, and
 * its release calls updateF before committing.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.TranslationMessageLabelCommand;
import com.talvitec.model.core2.lsc.TranslationYCommand;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

final class MessageDragHandler extends SelectionDragHandler {

    private SelectTool owner;

    MessageDragHandler(SelectTool o, int index, Point2D point) {
        super(o, index, point);
        owner = o;

        // When property f is anything other than 10, the element's current x is first copied into
        // its x property. In both cases the horizontal grab offset is measured from that stored x.
        int x;
        if ((Float) element.getPropertyValue("f") != 10) {
            x = element.getX();
            element.setProperty("x", x);
        }else{
          x = (Integer)element.getPropertyValue("x");
        }
        offsetX = point.getX() - x;
    }

    @Override
    protected final void createCommand(ArrayList<Element> elements) {
        // With several elements, the reference element becomes the first moved element whose
        // parent is not a Message, and both offsets are reduced by its coordinates. If every
        // element has a Message parent, the pressed element stays the reference.
        if (elements.size() > 1) {
            command = new TranslationYCommand(owner.panel.template.getCommandManager(), elements);
            for (Element el : elements) {
                if (!(el.getParent() instanceof Message)) {
                    element = el;
                    offsetX -= (Integer) element.getPropertyValue("x");
                    offsetY -= (Integer) element.getPropertyValue("y");
                    return;
                }
            }
        } else {
            command = new TranslationMessageLabelCommand(owner.panel.template.getCommandManager(), elements);
        }
    }

    @Override
    final void release(MouseEvent evt, Point2D pos) {
        if (command instanceof TranslationMessageLabelCommand) {
            ((TranslationMessageLabelCommand) command).updateF();
            command.commit();
        } else {
            super.release(evt, pos);
        }
    }

    @Override
    protected final void moveBy(int dx, int dy) {
        if (command instanceof TranslationYCommand) {
            ((TranslationYCommand) command).move(dy);
            ((TranslationYCommand) command).resizeIfNecessary((ViewWorkAround) owner.panel.canvas);
        } else {
            super.moveBy(dx, dy);
        }
    }
}
