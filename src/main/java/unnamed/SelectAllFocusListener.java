/*
 * Focus listener shared by the menu's number fields. It acts only on editable fields: gaining
 * focus queues a select-all so typing replaces the whole value, and losing focus queues a reset of
 * the background to the default color.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

final class SelectAllFocusListener extends FocusAdapter {

    @Override
    public final void focusGained(final FocusEvent e) {
        final JTextComponent field = (JTextComponent) e.getSource();
        if (field.isEditable()) {
            SwingUtilities.invokeLater(field::selectAll);
        }
    }

    @Override
    public final void focusLost(final FocusEvent e) {
        final JTextComponent field = (JTextComponent) e.getSource();
        if (field.isEditable()) {
            SwingUtilities.invokeLater(() -> field.setBackground(EngineSettingsMenu.defaultBackground));
        }
    }
}
