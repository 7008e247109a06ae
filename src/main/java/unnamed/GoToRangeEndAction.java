/*
 * Moves the delay view's selection to the end of the selected delay's range set.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GoToRangeEndAction extends AbstractAction {

    private TraceController2 simulator;

    GoToRangeEndAction(TraceController2 simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TraceController2 simulator = this.simulator;
        // With no selection the index is -1, so the array access throws and the empty catch leaves
        // the selection as it was.
        try {
            int selectedIndex = simulator.delayView.selectedIndex;
            double end = simulator.delayView.delays[selectedIndex].getRanges().getEnd();
            // An unbounded end falls back to the controller's delay, e.g. end ∞ with delay 10
            // selects 10.
            simulator.delayView.selectValue(Double.isInfinite(end) ? simulator.delay : end);
        } catch (Exception ignored) {

        }
    }
}
