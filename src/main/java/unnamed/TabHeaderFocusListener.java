/*
 * Ends title editing on a tab header when its text field loses focus, dropping unsaved text and
 * repainting the header's container.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class TabHeaderFocusListener extends FocusAdapter {
  private TabHeader header;

  TabHeaderFocusListener(TabHeader header) {
    this.header = header;
  }

  @Override
  public final void focusLost(final FocusEvent e) {
    header.showLabel();
    header.container.repaint();
  }
}
