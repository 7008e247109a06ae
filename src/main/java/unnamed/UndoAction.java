/*
 * Undo first aborts an unlocked active tool in the active editor; only when there is none does it
 * undo through commandManager, under the same guards as redo, with CannotUndoException passed to
 * Main.errorDialog.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.CannotUndoException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {

    private MainWindow frame;

    UndoAction(final MainWindow systemInspector) {
        frame = systemInspector;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        boolean done = false;
        // toolHolder.value is used without a null check, so the active editor must always hold an
        // item here.
        final EditableItem item = frame.editorTab.getActiveEditor().toolHolder.value;
        // An unlocked tool is aborted and the undo stack is left alone; a locked item, or one that
        // is not an AbstractTool, falls through to the command undo.
        if (!item.isLocked() && item instanceof AbstractTool t) {
            t.abort();
            done = true;
        }
        if (done == true) {
            return;
        }
        if (frame.commandManager == null) {
            return;
        }
        if (!frame.commandManager.canUndo() || !frame.modified) {
            return;
        }
        try {
            frame.commandManager.undo();
        } catch (final CannotUndoException x) {
            Main.errorDialog.handleThrowable(x);
            return;
        }
    }
}
