/*
 * Edits template names in place: the node's "#tree.label" property names the property that holds
 * the text, and that value is handed to the standard editor as a string. Non-template nodes get no
 * editor component, which matches the tree's isPathEditable rule.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

final class TemplateTreeCellEditor extends DefaultTreeCellEditor {
  public TemplateTreeCellEditor(SystemInspectorTree tree, TemplateTreeCellRenderer treeCellRenderer) {
    super(tree, treeCellRenderer);
  }

  @Override
  public final Component getTreeCellEditorComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row) {
    if (node instanceof AbstractTemplate) {
      Element element;
      String labelProperty = (element = (Element) node).getPropertyValue("#tree.label").toString();
      return super.getTreeCellEditorComponent(tree, element.getPropertyValue(labelProperty).toString(), selected, expanded, leaf, row);
    }
    return null;
  }
}
