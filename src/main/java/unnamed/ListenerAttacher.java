/*
 * For each element the label visitor reports, registers the tree model's element listener and its
 * property listener on the label property, so edits reach the tree.
 */
package unnamed;

import com.talvitec.model.core2.Element;

final class ListenerAttacher extends LabelVisitor 
{
    private TraceTreeModel treeModel;

    ListenerAttacher(TraceTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    @Override
    public final void onTreeLabel(Element element, String labelName) {
        element.addListener(treeModel.elementListener);
        element.getProperty(labelName).addListener(treeModel.propertyListener);
    }
}
