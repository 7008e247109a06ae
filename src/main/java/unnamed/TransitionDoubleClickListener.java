/*
 * Takes a transition through the controller when the component it listens to gets a multi-click.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class TransitionDoubleClickListener extends MouseInputAdapter {

    private TraceController2 controller;

    TransitionDoubleClickListener(TraceController2 controller) {
        this.controller = controller;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Every click after the first in a run has a count above 1, so a triple click takes two
        // transitions.
        if (e.getClickCount() > 1) {
            controller.takeTransition();
        }
    }
}
