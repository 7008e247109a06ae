/*
 * Limits a selection drag to the horizontal axis: TranslationXCommand receives only dx, and dy is
 * dropped.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.TranslationXCommand;

import java.awt.geom.Point2D;
import java.util.ArrayList;

final class XDragHandler extends SelectionDragHandler {

    XDragHandler(SelectTool o, int index, Point2D point) {
        super(o, index, point);
        owner = o;
    }

    @Override
    protected final void createCommand(ArrayList<Element> elements) {
        command = new TranslationXCommand(owner.panel.template.getCommandManager(), elements);
    }

    @Override
    protected final void moveBy(int dx, int dy) {
        ((TranslationXCommand) command).move(dx);
    }

    /**
     * This class keeps its own copy of owner because the superclass's owner is private. It is set
     * once super has run.
     */
    private SelectTool owner;

}
