/*
 * Routes every document change, whether insertion, removal or attribute change, to the same call:
 * the editor's updater.update with a null argument.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextChangeListener implements DocumentListener {

  private EditorPanel editor;

  TextChangeListener(EditorPanel panel) {
    this.editor = panel;
  }

  @Override
  public final void insertUpdate(DocumentEvent event) {
    this.editor.updater.update(null);
  }

  @Override
  public final void removeUpdate(DocumentEvent event) {
    this.editor.updater.update(null);
  }

  @Override
  public final void changedUpdate(DocumentEvent event) {
    this.editor.updater.update(null);
  }
}
