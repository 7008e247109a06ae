/*
 * Licensed action that forwards to the controller's takeTransition, the same call a double click
 * on the transition list makes.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class StepAction extends LicensedAction {

    private TraceController2 simulator;

    StepAction(TraceController2 simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        simulator.takeTransition();
    }
}
