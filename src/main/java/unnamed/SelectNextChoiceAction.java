/*
 * Moves the selection in the symbolic simulator's choice list down one entry; with nothing
 * selected, it selects the first entry.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectNextChoiceAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  SelectNextChoiceAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    int i = owner.choiceList.getSelectedIndex();
    // At the last entry the selection stays where it is and does not wrap around.
    if ((i >= 0) && (i < owner.choiceModel.getSize() - 1)) {
      owner.choiceList.setSelectedIndex(i + 1);
    }
    if ((owner.choiceModel.getSize() > 0) && ((i == -1) || (i > owner.choiceModel.getSize()))) {
      owner.choiceList.setSelectedIndex(0);
    }
  }
}
