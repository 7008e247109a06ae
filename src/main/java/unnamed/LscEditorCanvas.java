/*
 * Chart view that builds tooltips from the element under the mouse. It keeps the owning editor
 * handler so it can convert screen points into model coordinates before it hit-tests.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Element;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Map;

@SuppressWarnings("serial")
final class LscEditorCanvas extends LscView {
    private LscEditorHandler editor;

    LscEditorCanvas(LscEditorHandler editor, Map paintingStrategy, ViewOptions viewOptions) {
        super(paintingStrategy, viewOptions);
        this.editor = editor;
    }

    @Override
    public final String getToolTipText(MouseEvent event) {
        Point2D pos = editor.toModelPoint(event.getPoint());
        int item = findElementAt(pos.getX(), pos.getY());
        // findElementAt returns -1 when no element lies under the point, and returning null then
        // shows no tooltip.
        if (item == -1) {
            return null;
        } else {
            Element element = (Element) getElementObject(item);
            return TooltipFactory.buildTooltip(element, null);
        }
    }
}
