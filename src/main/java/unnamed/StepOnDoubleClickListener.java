/*
 * Turns a double click into a run of the owning tab's step action, with a null event. This happens
 * only while that action is enabled, so it stays idle during playback, which disables step.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StepOnDoubleClickListener extends MouseAdapter {
  private SymbolicSimulatorTab owner;
  
  StepOnDoubleClickListener(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void mouseClicked(MouseEvent paramMouseEvent) {
    if (paramMouseEvent.getClickCount() == 2) {
      if (owner.stepAction.isEnabled()) {
        owner.stepAction.actionPerformed(null);
      }
    }
  }
}
