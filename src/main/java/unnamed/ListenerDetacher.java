/*
 * Undoes the registrations of the attaching visitor: for each reported element it removes the tree
 * model's element listener, and the property listener from the label property.
 */
package unnamed;

import com.talvitec.model.core2.Element;

final class ListenerDetacher extends LabelVisitor 
{
    private TraceTreeModel treeModel;

    ListenerDetacher(TraceTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    @Override
    public final void onTreeLabel(Element element, String labelName) {
        element.removeListener(treeModel.elementListener);
        element.getProperty(labelName).removeListener(treeModel.propertyListener);
    }
}
