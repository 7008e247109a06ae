/*
 * Applies the transition selected in the owning tab. It returns silently when nothing is selected
 * or the transition has no edges. When the transition has no target, it shows the
 * badSuccessorNotice message. Otherwise it applies the transition and enables saving once the
 * trace holds at least one entry.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.event.ActionEvent;

final class TakeTransitionAction extends LicensedAction {
  private SymbolicSimulatorTab owner;
  
  TakeTransitionAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    SymbolicTransition localSymbolicTransition = owner.getSelectedTransition();
    if ((localSymbolicTransition == null) || (localSymbolicTransition.getEdges() == null) || (localSymbolicTransition.getEdges().length <= 0)) {
      return;
    }
    if (localSymbolicTransition.getTarget() == null) {
      Main.showMessageDialog(((SimulatorBase) owner).simulator, "badSuccessorNotice", 1);
      
      return;
    }
    owner.applyTransition(localSymbolicTransition);
    ((SimulatorBase) owner).saveTraceAction.setEnabled(owner.traceModel.getSize() > 0);
  }
}
