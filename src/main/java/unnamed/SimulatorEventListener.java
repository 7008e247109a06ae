/*
 * Reacts to delay choice events for the controller; only additions and clears do anything.
 */
package unnamed;

import com.talvitec.engine.EventDispatcher;

final class SimulatorEventListener implements VariableListener {

    private static boolean assertionsDisabled = !TraceController2.class.desiredAssertionStatus();

    private TraceController2 controller;

    SimulatorEventListener(TraceController2 controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdd(DelayChoiceModel event) {
        // Checked only with assertions on: additions must arrive on the controller's event thread.
        if (!assertionsDisabled && !((EventDispatcher) controller.eventThread).isEventDispatchThread()) {
            throw new AssertionError();
        }
        // Tells the spinner model's listeners to re-read the value, then refreshes the actions'
        // enabled states.
        controller.stateHolder.fireStateChanged();
        controller.updateEnabledState();
    }

    @Override
    public final void onRemove(DelayChoiceModel event) {
    }

    @Override
    public final void onChange(DelayChoiceModel event) {
    }

    @Override
    public final void onSelect(DelayChoiceModel event) {
    }

    @Override
    public final void onClear(DelayChoiceModel event) {
        // The next action is usable only while the delay view has a selection.
        controller.nextAction.setEnabled(controller.delayView.selectedIndex != -1);
        TraceController2 controller = this.controller;
        boolean flag = this.controller.selectedIndex != -1;
        // The old ready value is kept so the event can carry both values; PropertyChangeSupport
        // sends no event when old and new are equal, and on a change the simulator panel enables
        // or disables its delay spinner.
        boolean flag1 = controller.ready;
        controller.ready = flag;
        controller.changeSupport.fireIndexedPropertyChange(TraceController2.delaySpinnerEnabledProperty, 1, flag1, flag);
    }

}
