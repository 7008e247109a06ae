/*
 * Redoes the last undone command through the main window's commandManager; a CannotRedoException
 * is passed to Main.errorDialog.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.CannotRedoException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {

    private MainWindow frame;

    RedoAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (frame.commandManager == null) {
            return;
        }
        // Nothing happens when nothing can be redone or when the window's modified flag is false,
        // even if canRedo is true.
        if (!frame.commandManager.canRedo() || !frame.modified) {
            return;
        }
        try {
            frame.commandManager.redo();
        } catch (final CannotRedoException x) {
            Main.errorDialog.handleThrowable(x);
            return;
        }
    }
}
