/*
 * Limits a selection drag to the vertical axis with TranslationYCommand. Only dy is passed, and
 * after every move the command is asked to resize the canvas view if needed.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.TranslationYCommand;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.geom.Point2D;
import java.util.ArrayList;

final class YDragHandler extends SelectionDragHandler {

    /**
     * This is a separate copy of the superclass's private owner, set after super returns.
     */
    private SelectTool owner;

    YDragHandler(SelectTool o, int index, Point2D point) {
        super(o, index, point);
        owner = o;
    }

    @Override
    protected final void createCommand(ArrayList<Element> elements) {
        command = new TranslationYCommand(owner.panel.template.getCommandManager(), elements);
    }

    @Override
    protected final void moveBy(int dx, int dy) {
        ((TranslationYCommand) command).move(dy);
        ((TranslationYCommand) command).resizeIfNecessary((ViewWorkAround) owner.panel.canvas);
    }

}
