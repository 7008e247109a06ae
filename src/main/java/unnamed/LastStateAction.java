/*
 * Selects the last step of the owning tab's trace; with five steps it selects index 4. An empty
 * trace leaves the selection unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LastStateAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  LastStateAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (owner.traceModel.getSize() > 0) {
      ((SimulatorBase) owner).selectStep(owner.traceModel.getSize() - 1);
    }
  }
}
