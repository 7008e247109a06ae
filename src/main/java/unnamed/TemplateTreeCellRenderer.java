/*
 * Draws each element with three things: the text from the property named by its "#tree.label"
 * property; the icon from "#tree.icon" when one is present, otherwise the default icon; and the
 * tree's current font, so zoomed text matches the tree. Whichever icon is chosen is scaled by the
 * owning tree's zoom factor.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {
  private SystemInspectorTree owner;

  TemplateTreeCellRenderer(SystemInspectorTree owner) {
    this.owner = owner;
  }

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Element element;
    String labelProperty = (element = (Element) value).getPropertyValue("#tree.label").toString();
    super.getTreeCellRendererComponent(tree, element.getPropertyValue(labelProperty).toString(), selected, expanded, leaf, row, hasFocus);
    Icon icon;
    if ((icon = (Icon) element.getPropertyValue("#tree.icon")) != null) {
      this.setIcon(icon);
    }
    this.setIcon(ScaledIcon.scaled(this.getIcon(), this.owner.fontScale));
    this.setFont(tree.getFont());
    return this;
  }
}
