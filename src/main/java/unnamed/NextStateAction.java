/*
 * Moves the selection one step forward in the owning tab's trace. With no current step (index
 * below zero) it selects the first step, and at the last step it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NextStateAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  NextStateAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    int i = ((SimulatorBase) owner).getCurrentStepIndex();
    if (i < 0) {
      owner.selectStep(0);
    } else if (!owner.traceModel.isLastIndex(i)) {
      ((SimulatorBase) owner).selectStep(i + 1);
    }
  }
}
