/*
 * Renders branch points as round node shapes. Attaching a template walks it with the insert
 * visitor, and detaching walks it with the remove visitor. Listeners go on the prototype element
 * held in the parent's "#branchpoint" property and on its x and y properties, so changes to the
 * prototype or its position reach the shared listener.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

public final class BranchPointRenderer extends RoundNodeShape {
    public BranchPointRenderer() {
        super(12, 5);
    }

    @Override
    public final void attachTemplate(AbstractTemplate doc) {
        doc.acceptSafe(new BranchPointInsertVisitor(this));
    }

    @Override
    public final void detachTemplate(AbstractTemplate doc) {
        doc.acceptSafe(new BranchPointRemoveVisitor(this));
    }

    @Override
    public final void addListeners(Element parent) {
        Element branchPoint;
        (branchPoint = (Element)parent.getPropertyValue("#branchpoint")).addListener(listener);
        branchPoint.getProperty("x").addListener(listener);
        branchPoint.getProperty("y").addListener(listener);
    }

    @Override
    public final void removeListeners(Element parent) {
        Element branchPoint;
        (branchPoint = (Element)parent.getPropertyValue("#branchpoint")).removeListener(listener);
        branchPoint.getProperty("x").removeListener(listener);
        branchPoint.getProperty("y").removeListener(listener);
    }

    @Override
    public final void setLabelHighlight(ElementStore stateSet, int index, boolean highlight) {
        // Label highlight toggles flag bit 1, the bit that getStateColor brightens and that remove
        // checks before resetting the editor's highlight.
        stateSet.setFlagBits(index, highlight, 1);
        editor.repaintElement(index);
    }
}
