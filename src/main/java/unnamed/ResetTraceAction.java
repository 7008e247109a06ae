/*
 * Hands the whole action to the owning tab's openTrace and does not use the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetTraceAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  ResetTraceAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    ((SimulatorBase) owner).openTrace();
  }
}
