/*
 * Flips showAllVariables and rebuilds the variable tree for the current state with the new flag,
 * so the calls switch back and forth between the two views.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class VariableToggleAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  VariableToggleAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    owner.showAllVariables = (!owner.showAllVariables);
    ((SimulatorBase) owner).variableTree.addConstraints(owner.currentState, owner.showAllVariables);
  }
}
