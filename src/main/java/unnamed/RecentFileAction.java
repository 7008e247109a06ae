/*
 * Action behind a recent-file menu item: when fired, it asks the item's window to open the item's
 * file.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//------------------------------------------------------------------------
// Action of a recent file menu item
//
final class RecentFileAction extends AbstractAction {
    private RecentFileMenuItem item;
    private MainWindow window;

    RecentFileAction(RecentFileMenuItem menuItem, MainWindow mainWindow) {
        item = menuItem;
        window = mainWindow;
    }

    final public void actionPerformed(ActionEvent e) {
        // It uses the window held by the menu item, not this action's own window field.
        item.window.openRecentFile(item.file);
    }
}
