/*
 * Toggles the choice list's selection: a selected entry is cleared, and with nothing selected it
 * reselects the lead selection index if that index is inside the model. An empty choice model
 * makes this a no-op.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleSelectionAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  ToggleSelectionAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (owner.choiceModel.getSize() > 0) {
      if (owner.choiceList.getSelectedIndex() == -1) {
        int i = owner.choiceList.getLeadSelectionIndex();
        if ((i >= 0) && (i < owner.choiceModel.getSize())) {
          owner.choiceList.setSelectedIndex(i);
        }
      } else {
        owner.choiceList.clearSelection();
      }
    }
  }
}
