/*
 * Starts or stops timed random playback in the owning tab, depending on whether playTimer is set.
 * Starting disables replay, load, save, previous, next and step, plus the queries tab, and leaves
 * only the random action enabled. It then runs a RandomPendingListener at the tab's replay delay
 * and marks the random button as selected. While the timer exists, the next call runs stopPlayback
 * instead.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

final class RandomToggleAction extends LicensedAction {
  private SymbolicSimulatorTab owner;
  
  RandomToggleAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (owner.playTimer == null) {
      int delay = owner.getReplayDelay();
      owner.replayAction.setEnabled(false);
      owner.randomAction.setEnabled(true);
      owner.loadTraceAction.setEnabled(false);
      ((SimulatorBase) owner).saveTraceAction.setEnabled(false);
      owner.prevAction.setEnabled(false);
      owner.nextAction.setEnabled(false);
      owner.stepAction.setEnabled(false);
      ((SimulatorBase) owner).simulator.queriesTab.setEnabled(false);
      owner.playTimer = new Timer(delay, new RandomPendingListener(owner));
      owner.playTimer.start();
      owner.randomButton.setSelected(true);
    } else {
      owner.stopPlayback();
    }
  }
}
