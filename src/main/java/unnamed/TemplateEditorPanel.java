/*
 * Template canvas that passes renderers, view options and zoom actions to TemplateView and adds
 * element tooltips.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Element;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Map;

final class TemplateEditorPanel extends TemplateView {
	private TemplateEditor owner;

	TemplateEditorPanel(TemplateEditor owner,
						Map<ElementKind, LabelPainter> registry, ViewOptions options, EditorWheelZoomInAction zoomInAction, EditorWheelZoomOutAction zoomOutAction) {
		super(registry, options, zoomInAction, zoomOutAction);
		this.owner = owner;
	}

	/**
	 * Converts the mouse point to model coordinates through the owning editor before hit-testing;
	 * a null result shows no tooltip.
	 */
	public final String getToolTipText(MouseEvent e) {
		Point2D point = this.owner.toModelPoint(e.getPoint());
		int index;
		return (index = this.findElementAt(point.getX(), point.getY())) == -1 ? null : TooltipFactory.buildTooltip((Element)this.getElementObject(index), null);
	}
}
