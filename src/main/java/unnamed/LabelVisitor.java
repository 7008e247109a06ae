package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.PrototypeVisitor;

/**
 * A specialized visitor that fires an onTreeLabel event for every element with
 * a "#tree.label" property.
 *
 * @see com.talvitec.model.core2.Element
 */
abstract class LabelVisitor extends PrototypeVisitor {
    /**
     * Fired for every element with a "#tree.label" property.
     * @param element The element having a label.
     * @param label The label (same as "#tree.label" property).
     */
    public abstract void onTreeLabel(Element element, String label);

    /**
     * Reports the label before handing the element to the superclass; elements without the
     * property are still passed on.
     */
    @Override
    public void visitElement(Element element) {
        final String label = (String)element.getPropertyValue("#tree.label");
        if (label != null) {
            onTreeLabel(element, label);
        }
        super.visitElement(element);
    }
}
