/*
 * Moves the delay view's selection to the start of the selected delay's range set.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GoToRangeStartAction extends AbstractAction {

    private TraceController2 simulator;

    GoToRangeStartAction(TraceController2 simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TraceController2 simulator = this.simulator;
        // Any exception, such as index -1 when nothing is selected, is swallowed, so the action
        // then changes nothing.
        try {
            int selectedIndex = simulator.delayView.selectedIndex;
            simulator.delayView.selectValue(simulator.delayView.delays[selectedIndex].getRanges().getStart());
        } catch (Exception ignored) {

        }
    }
}
