/*
 * Moves the selection in the symbolic simulator's choice list up one entry; with nothing selected,
 * it selects the last entry.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectPreviousChoiceAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  SelectPreviousChoiceAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    int i = owner.choiceList.getSelectedIndex();
    // At entry 0 the selection stays: it fails this test and is not -1 below.
    if ((i > 0) && (i < owner.choiceModel.getSize())) {
      owner.choiceList.setSelectedIndex(i - 1);
    }
    if ((owner.choiceModel.getSize() > 0) && ((i == -1) || (i > owner.choiceModel.getSize()))) {
      owner.choiceList.setSelectedIndex(owner.choiceModel.getSize() - 1);
    }
  }
}
