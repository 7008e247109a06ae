/*
 * Opens a context menu over the template tree when a mouse press or release is the platform's
 * popup trigger. The row under the pointer is selected first. The menu offers actions taken from
 * the main window: insert and import always appear, while rename, remove and export appear only
 * while the editor tab has a current template.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

final class TreeMouseHandler implements MouseListener {
  /**
   * Package-visible so that EditNameAction can start editing on this tree.
   */
  final SystemInspectorTree tree;

  TreeMouseHandler(SystemInspectorTree tree) {
    this.tree = tree;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {}

  @Override
  public final void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
    }
  }

  private void showPopupMenu(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    int i = tree.getRowForLocation(e.getX(), e.getY());
    TreePath mPath = tree.getPathForLocation(e.getX(), e.getY());
    // A click below the last row hits no node, so no menu opens.
    if (i == -1) {
      return;
    }
    // Selecting the clicked row first makes the selection, and the observable element bound to it,
    // follow the clicked node.
    if (!tree.isPathSelected(mPath)) {
      tree.getSelectionModel().setSelectionPath(mPath);
    }
    JPopupMenu menu = new JPopupMenu();
    if (tree.systemEditor.editorTab.hasCurrentTemplate()) {
      JMenuItem m_eName;
      (m_eName = new JMenuItem()).setAction(new EditNameAction(this, SystemInspectorTree.bundle.getString("si_mb_edit_name"), mPath));
      menu.add(m_eName);
    }

    JMenuItem m_eItem;
    (m_eItem = new JMenuItem()).setAction(tree.systemEditor.addTemplateAction);
    // The text and icon set after the action replace the ones the action supplies, and the icons
    // are sized like the tree's.
    m_eItem.setText(SystemInspectorTree.bundle.getString("si_mb_edit_insertTemplate"));
    m_eItem.setIcon(SvgMultiResolutionImage.createSizedIcon("list-add.svg", SystemInspectorTree.iconSize, SystemInspectorTree.iconSize));
    menu.add(m_eItem);
    if (tree.systemEditor.editorTab.hasCurrentTemplate()) {
      JMenuItem m_mEdirect;
      (m_mEdirect = new JMenuItem()).setAction(tree.systemEditor.deleteTemplateAction);
      m_mEdirect.setText(SystemInspectorTree.bundle.getString("si_mb_edit_removeTemplate"));
      m_mEdirect.setIcon(SvgMultiResolutionImage.createSizedIcon("list-remove.svg", SystemInspectorTree.iconSize, SystemInspectorTree.iconSize));
      menu.add(m_mEdirect);
    }

    JMenuItem m_iItem;
    (m_iItem = new JMenuItem()).setAction(tree.systemEditor.importTemplateAction);
    m_iItem.setText(SystemInspectorTree.bundle.getString("si_mb_file_import"));
    m_iItem.setIcon(SvgMultiResolutionImage.createSizedIcon("import.svg", SystemInspectorTree.iconSize, SystemInspectorTree.iconSize));
    menu.add(m_iItem);
    if (tree.systemEditor.editorTab.hasCurrentTemplate()) {
      JMenuItem m_eItem2;
      (m_eItem2 = new JMenuItem()).setAction(tree.systemEditor.exportTemplateAction);
      m_eItem2.setText(SystemInspectorTree.bundle.getString("si_mb_file_export"));
      m_eItem2.setIcon(SvgMultiResolutionImage.createSizedIcon("export.svg", SystemInspectorTree.iconSize, SystemInspectorTree.iconSize));
      menu.add(m_eItem2);
    }
    // The menu is shown at the pointer, in the coordinates of the clicked component.
    menu.show(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
    }
  }

  @Override
  public final void mouseEntered(MouseEvent e) {}

  @Override
  public final void mouseExited(MouseEvent e) {}
}
