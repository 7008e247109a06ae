/*
 * Opens a right-click menu on the variable tree for plotting the selected variables. A right click
 * on a row outside the selection selects only that row. Each selected node then becomes leaf
 * paths: a leaf gives its own pathName, and an inner node gives all its leaves via collectPaths.
 * The menu appears only when the tree has a plot manager. It offers a new plot, named after the
 * node when exactly one is selected, plus one entry per existing plot in plotNames order. Each
 * entry adds all collected paths and fires both plot events.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class VariableTreeMouseListener extends MouseAdapter {
  private VariableTree tree;

  VariableTreeMouseListener(VariableTree p) {
    this.tree = p;
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    if (!SwingUtilities.isRightMouseButton(e)) return;

    int selRow = tree.getRowForLocation(e.getX(), e.getY());
    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
    // Clicks below the last row open no menu.
    if (selRow == -1) return;

    // A click inside an existing multi-selection keeps it.
    if (!tree.isPathSelected(selPath))
      tree.getSelectionModel().setSelectionPath(selPath);

    TreePath[] selectedPaths = tree.getSelectionModel().getSelectionPaths();
    Set<String> selectedItems = new HashSet<String>();

    // Tree paths that are recursively added should have these as their prefix
    String[] leaf;
    for (TreePath path : selectedPaths) {
      String ref, prefix;
      NamedTreeNode<NamedTreeNode> h = VariableTree.toNode(path.getLastPathComponent());
      if (h == null) continue;
      ref = VariableTree.pathName(h);
      // prefix is the first part of a multi-part name, otherwise empty. Node "x" under process "P"
      // has ref "P.x" and prefix "P", from which collectPaths rebuilds "P.x[0]" for a child "[0]".
      prefix = (leaf = ref.split("(\\.)|((?=\\[)|(?<=\\]))")).length > 1 ? leaf[0] : "";

      if (h.isLeaf()) {
        selectedItems.add(ref);
      } else {
        for (String item : tree.collectPaths(prefix, h)) {
          selectedItems.add(item);
        }
      }
    }
    Set<String> selectedPaths2 = selectedItems;

    final String plotName;
    // Only a single selection names the plot; with several, addPlot receives null.
    if (tree.getSelectionCount() == 1) {
      plotName = VariableTree.pathName(VariableTree.toNode(selPath.getLastPathComponent()));
    } else {
      plotName = null;
    }

    // Nothing collected means no menu.
    if (selectedPaths2.isEmpty()) return;

    if (tree.system != null) {
      final JPopupMenu menu = new JPopupMenu();

      JMenuItem item = new JMenuItem("Create new trajectory plot");
      item.addActionListener(e1 -> {
        final Plot p = tree.system.addPlot(plotName);
        for (final String pathName : selectedPaths2) {
          p.addVariable(pathName);
        }
        tree.system.firePlotsChanged();
        tree.system.firePlotListChanged();
      });
      menu.add(item);

      if (!tree.system.plots.isEmpty()) {
        menu.addSeparator();
        // Each entry captures the plot's name and looks the plot up again when chosen.
        for (final String ref : tree.system.plotNames) {
          item = new JMenuItem("Add to plot " + tree.system.getPlot(ref).title);
          item.addActionListener(e1 -> {
            final Plot p = tree.system.getPlot(ref);
            for (final String pathName : selectedPaths2) {
              p.addVariable(pathName);
            }
            tree.system.firePlotsChanged();
            tree.system.firePlotListChanged();
          });
          menu.add(item);
        }
      }

      menu.show(tree.getComponentAt(e.getX(), e.getY()), e.getX(), e.getY());
    }

  }
}
