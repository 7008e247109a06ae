/*
 * Draws tree rows with the default look but the tree's current, possibly zoomed, font. Process
 * nodes get the tree's process icon and every other node gets none. The VariableTree field is
 * needed because the JTree parameter shadows it and has no processIcon.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class VariableTreeRenderer extends DefaultTreeCellRenderer {

  private VariableTree tree;

  VariableTreeRenderer(VariableTree p) {
    super();
    this.tree = p;
  }

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    setFont(tree.getFont());
    final NamedTreeNode<?> item = (NamedTreeNode<?>) value;
    if (item.getKind() == NodeKind.Process) this.setIcon(this.tree.processIcon);
    else this.setIcon(null);
    return this;
  }
}
