/*
 * Starts or stops timed replay in the owning tab, depending on whether playTimer is set. Starting
 * keeps only the replay action enabled, disables random, load, save, previous, next, step and the
 * queries tab, and fires a StepPendingListener at the replay delay. A call made while the timer
 * exists runs stopPlayback instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

final class ReplayToggleAction extends LicensedAction {
  private SymbolicSimulatorTab owner;
  
  ReplayToggleAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (owner.playTimer == null) {
      owner.replayAction.setEnabled(true);
      owner.randomAction.setEnabled(false);
      owner.loadTraceAction.setEnabled(false);
      ((SimulatorBase) owner).saveTraceAction.setEnabled(false);
      owner.prevAction.setEnabled(false);
      owner.nextAction.setEnabled(false);
      owner.stepAction.setEnabled(false);
      ((SimulatorBase) owner).simulator.queriesTab.setEnabled(false);
      owner.playTimer = new Timer(owner.getReplayDelay(), new StepPendingListener(owner));
      owner.playTimer.start();
      owner.replayButton.setSelected(true);
    } else {
      owner.stopPlayback();
    }
  }
}
