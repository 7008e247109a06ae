/*
 * Cancels title editing when Escape is pressed in the header's text field. It restores the label
 * and consumes the key event.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TabHeaderKeyListener extends KeyAdapter {

  private TabHeader header;

  TabHeaderKeyListener(TabHeader header) {
    this.header = header;
  }

  @Override
  public final void keyPressed(final KeyEvent e) {
    // Exit edit if "Escape" was pressed
    if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
      header.showLabel();
      e.consume();
    }
  }
}
