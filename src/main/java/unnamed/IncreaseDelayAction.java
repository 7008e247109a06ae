/*
 * Action that passes each trigger to the trace controller's increaseDelay, which doubles the delay
 * bound and refetches successors.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class IncreaseDelayAction extends LicensedAction {
  private TraceController2 controller;

  IncreaseDelayAction(TraceController2 traceController) {
    controller = traceController;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    controller.increaseDelay();
  }
}
