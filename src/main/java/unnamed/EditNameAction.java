/*
 * Popup-menu action that starts in-place editing of the tree node at a fixed path, reaching the
 * tree through the mouse handler.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

final class EditNameAction extends AbstractAction {
  private TreePath path;
  private TreeMouseHandler handler;

  EditNameAction(TreeMouseHandler handler, String label, TreePath path) {
    super(label);
    this.handler = handler;
    this.path = path;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    handler.tree.startEditingAtPath(path);
  }
}
