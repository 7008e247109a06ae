/*
 * Selects step 0 of the owning tab's trace, and does nothing when the trace is empty.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class RewindAction extends LicensedAction {
  private SymbolicSimulatorTab owner;
  
  RewindAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (owner.traceModel.getSize() > 0)
      owner.selectStep(0);
  }
}
