/*
 * Moves the selection one step back. With no current step it jumps to the last step, so stepping
 * back from nothing starts at the end; at step 0 it does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PreviousStateAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  PreviousStateAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    int i = ((SimulatorBase) owner).getCurrentStepIndex();
    if (i < 0) {
      ((SimulatorBase) owner).selectStep(owner.traceModel.getSize() - 1);
    } else if (i > 0) {
      ((SimulatorBase) owner).selectStep(i - 1);
    }
  }
}
