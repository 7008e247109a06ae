/*
 * Applies the strategy chosen in the combo box by storing its name and resetting the tab. A null
 * choice counts as "No Strategy". Nothing happens while an update is queued, or when the name
 * equals the current one.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StrategyChangeAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  StrategyChangeAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    String str = (String)owner.strategyCombo.getSelectedItem();
    if (str == null) {
      str = "No Strategy";
    }
    if ((!owner.updateQueued) && (!owner.selectedStrategy.equals(str))) {
      owner.selectedStrategy = str;
      ((SimulatorBase) owner).reset();
    }
  }
}
