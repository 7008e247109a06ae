/*
 * Restores the caret or selection of an EditorPanel after undo or redo of a command that modified
 * either of its two elements, compared by identity. Each case refreshes the editor before
 * selecting, so the indexes apply to the reloaded text. Commands run for the first time are
 * ignored.
 */
package unnamed;

import com.talvitec.model.core2.CollapsableCommand;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandListener;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertTextCommand;
import com.talvitec.model.core2.MarkSelectionCommand;
import com.talvitec.model.core2.RemoveTextCommand;

import java.util.Optional;

final class TextUndoListener implements CommandListener {

  private EditorPanel editor;

  TextUndoListener(EditorPanel argEditor) {
    this.editor = argEditor;
  }

  public final void executed(CommandManager commandManager, Command command) {
  }

  public final void undone(CommandManager commandManager, Command command) {
    Element modifiedElement = command.getModifiedElement();
    if (modifiedElement == editor.element || modifiedElement == editor.otherElement) {
      editor.refresh();
      // Undoing an insertion removes the text, so the caret goes to where it began: undoing 'abc'
      // inserted at 4 leaves the caret at 4.
      if (command instanceof InsertTextCommand) {
        InsertTextCommand insertTextCommand = (InsertTextCommand) command;
        editor.select(insertTextCommand.getBeginIndex(), insertTextCommand.getBeginIndex());
      } else if (command instanceof MarkSelectionCommand) {
        MarkSelectionCommand markSelectionCommand = (MarkSelectionCommand) command;
        // A marked selection is restored as the full range.
        editor.select(markSelectionCommand.getBeginIndex(), markSelectionCommand.getEndIndex());
      }
    }
  }

  public final void redone(CommandManager commandManager, Command command) {
    Element modifiedElement = command.getModifiedElement();
    if (modifiedElement == editor.element || modifiedElement == editor.otherElement) {
      editor.refresh();
      // A collapsed command places the caret according to its last part
      if (command instanceof CollapsableCommand) {
        CollapsableCommand collapsableCommand = (CollapsableCommand) command;
        // An empty collapsed command keeps the command itself for the checks below.
        Optional last = collapsableCommand.getLast();
        if (last.isPresent()) {
          command = (Command) last.get();
        }
      }

      // Redoing a removal deletes the text again, so the caret lands at its begin index.
      if (command instanceof RemoveTextCommand) {
        RemoveTextCommand removeTextCommand = (RemoveTextCommand) command;
        editor.select(removeTextCommand.getBeginIndex(), removeTextCommand.getBeginIndex());
      } else if (command instanceof MarkSelectionCommand) {
        MarkSelectionCommand markSelectionCommand = (MarkSelectionCommand) command;
        editor.select(markSelectionCommand.getBeginIndex(), markSelectionCommand.getEndIndex());
      }
    }
  }
}
