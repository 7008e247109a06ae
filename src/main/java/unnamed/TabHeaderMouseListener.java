/*
 * Handles mouse events on a tab header's label. A double click starts title editing; any other
 * click selects the tab that owns the header. Mouse-entered events are consumed.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

final class TabHeaderMouseListener extends MouseAdapter {

  private TabHeader header;

  TabHeaderMouseListener(TabHeader header) {
    this.header = header;
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {
    // Start editing after double click
    if (e.getClickCount() == 2) {
      header.showEditor();
      e.consume();
      return;
    }
    // The cast relies on the header sitting two parent levels below the JTabbedPane.
    JTabbedPane tabs = (JTabbedPane) header.getParent().getParent();
    final int idx = tabs.indexOfTabComponent(header);
    tabs.setSelectedIndex(idx);
  }

  @Override
  public final void mouseEntered(final MouseEvent e) {
    e.consume();
  }

}
