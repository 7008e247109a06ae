/*
 * Renders LSC updates as rectangles whose height is their text height. Attaching a template
 * registers each update it holds. One listener serves as both the instance listener and the error
 * listener: from the changed property it takes the owning element, walks that element's template,
 * and refreshes each update that is anchored to the element or that holds it as its own update
 * text.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.Update;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Renders updates as rectangles on their instance line.
 */
public final class UpdateRenderer extends ErrorLabelRenderer {

	public UpdateRenderer() {
		super(13);
		this.nodeKey = "#update";
		this.typeName = "update";
		// Refreshes the updates anchored to an instance line whose x changed, and the update whose
		// text got new errors.
		this.instanceListener = this.errorListener = new AbstractEventListener() {
			@Override
			public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
				// The listener is told only which property changed, so the owner is taken from it
				// and the whole template is searched for the updates it affects.
				Element changed = property.getParent();
				changed.getTemplate().acceptSafe(new AbstractVisitor() {
					@Override
					public void visitUpdate(Update u) {
						// Two cases match: the element is one of the update's anchors, such as an
						// instance line whose x moved, or it is the update's own update text
						// property, which owns the error list. Other updates are left as they are.
						if (u.getAnchors().contains(changed) || u.getProperty(typeName) == changed) {
							update(u);
						}
					}
				});
			}
		};
	}

	@Override
	protected final Shape createShape(int x, int y, int w, int h) {
		return new Rectangle(x, y, w, h);
	}

	@Override
	public final void attachTemplate(AbstractTemplate template) {
		template.acceptSafe(new AbstractVisitor() {
			@Override
			public void visitUpdate(Update u) {
				insert(u);
			}
		});
	}

	@Override
	public final void detachTemplate(AbstractTemplate template) {
		template.acceptSafe(new AbstractVisitor() {
			@Override
			public void visitUpdate(Update u) {
				update(u);
			}
		});
	}

	@Override
	protected final int getNodeHeight(AnchoredNode node) {
		// The rectangle is exactly as tall as the update's text.
		return getTextHeight(node);
	}
}
