/*
 * Declares the callbacks a label painter gets from a template view: attachView when the view gets
 * a new document, and paintLabel to draw one element from the view's element store.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;

import java.awt.Graphics2D;

/**
 * Renderer for TALVITEC-specific label and document annotation data.
 * Annotation filtering is handled by owner view.
 */
public interface LabelPainter {

    /**
     * TemplateView.setDocument calls this on each handler in its map after storing a new non-null
     * document, passing that handler's map key as the default type.
     */
    public abstract void attachView
        (TemplateView view, ElementKind defaultType, Document document);

    public abstract void attachElement
        (LscView view, LscElementKind defaultType, Document document);

    public abstract void attachDocument(Document document);

    public abstract void detachDocument(Document document);

    public abstract void attachTemplate(AbstractTemplate abstractTemplate);

    public abstract void detachTemplate(AbstractTemplate abstractTemplate);

    /**
     * TemplateView.paintElement passes an element id as the int argument, and only when that
     * element's kind is enabled.
     */
    public abstract void paintLabel
        (ElementStore elements, int type, Graphics2D g);

    public abstract boolean hitLabel
        (ElementStore elements, int type, double x, double y);

    public abstract void setLabelHighlight
        (ElementStore elements, int type, boolean isHighlighted);

}
