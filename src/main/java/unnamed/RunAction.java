/*
 * Licensed action that only forwards to the controller's decreaseDelay.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class RunAction extends LicensedAction {

    private TraceController2 simulator;

    RunAction(TraceController2 simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        simulator.decreaseDelay();
    }
}
