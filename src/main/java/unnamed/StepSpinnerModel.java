/*
 * Spinner model whose value lives in the controller's delay view: reads return the view's selected
 * value, and writes select a value there. The spinner arrows step by 0.1 inside the selected
 * delay's ranges, jump between ranges at their edges, and wrap from the last range to the first
 * and back.
 */
package unnamed;

import com.talvitec.engine.EventDispatcher;
import com.talvitec.engine.Range;
import com.talvitec.engine.RangeSet;

import javax.swing.SpinnerNumberModel;

final class StepSpinnerModel extends SpinnerNumberModel {

    private final double step;

    private TraceController2 simulator;

    StepSpinnerModel(TraceController2 simulator) {
        this.simulator = simulator;
        setMinimum(0d);
        step = 0.1d;
    }

    @Override
    public final void setValue(Object value) {
        // Only Double values are accepted; anything else, null included, throws
        // IllegalArgumentException.
        if (value instanceof Double) {
            double val = (Double) value;
            TraceController2 simulator = this.simulator;
            if (!TraceController2.assertionsDisabled && !((EventDispatcher) simulator.eventThread).isEventDispatchThread()) {
                throw new AssertionError();
            }
            // Nothing is stored in the superclass; the delay view holds the value.
            simulator.delayView.selectValue(val);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final Object getValue() {
        // Returns 0 when the controller has no selection.
        if (simulator.selectedIndex >= 0) {
            return simulator.delayView.selectedValue;
        }
        return 0d;
    }

    @Override
    public final Object getNextValue() {
        int i = simulator.delayView.selectedIndex;
        if (i == -1) {
            return 0d;
        }
        double selected = (Double) getValue();
        RangeSet ranges = simulator.delayView.delays[i].getRanges();
        // The range that getClosestRange picks for the current value is the reference for the
        // step.
        Range current = ranges.getClosestRange(selected);
        // at the end of a range: wrap around to the start of the next one
        if (Math.min(current.end, simulator.delay) == selected) {
            // Wrap case, e.g. ranges [0,2] and [3,5] with delay 10: from 2 the next value is 3,
            // and from 5 it wraps to 0. It also applies when the value equals the delay.
            int j;
            if ((j = ranges.getRanges().indexOf(current) + 1) >= ranges.getRanges().size()) {
                j = 0;
            }
            return ((Range) ranges.getRanges().get(j)).start;
        } else {
            double delta = simulator.delay;
            // Otherwise it steps up by 0.1 without passing the range end or the delay, e.g. 1.0
            // gives 1.1.
            return Math.min(current.end, Math.min(selected + step, delta));
        }
    }

    @Override
    public final Object getPreviousValue() {
        int i = simulator.delayView.selectedIndex;
        if (i == -1) {
            return 0d;
        }
        double selected = (Double) getValue();
        RangeSet ranges = simulator.delayView.delays[i].getRanges();
        Range current = ranges.getClosestRange(selected);
        // at the start of a range: wrap around to the end of the previous one
        if (current.start == selected) {
            // E.g. ranges [0,2] and [3,5]: from 3 the previous value is 2, and from 0 it wraps to
            // 5.
            int j;
            if ((j = ranges.getRanges().indexOf(current) - 1) == -1) {
                j = ranges.getRanges().size() - 1;
            }
            return ((Range) ranges.getRanges().get(j)).end;
        } else {
            // Otherwise it steps down by 0.1, never below the range start.
            return Math.max(current.start, selected - step);
        }
    }

    @Override
    public final void fireStateChanged() {
        super.fireStateChanged();
    }
}
