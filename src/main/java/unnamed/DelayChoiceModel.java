/*
 * Holds the state behind a delay chooser: the offered transition delays, the chosen row, the
 * chosen delay value, an axis maximum and a Limit. Each setter stores its value and then notifies
 * registered VariableListeners through fireEvent, one callback per kind of change: value to onAdd,
 * delays to onChange, index to onClear, limit to onSelect and maximum to onRemove. Most methods
 * assert that they run on the event dispatch thread through the injected dispatcher.
 */
package unnamed;

import com.talvitec.engine.EventDispatcher;
import com.talvitec.engine.Range;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;
import com.talvitec.model.system.concrete.Limit;

import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;

public final class DelayChoiceModel {
	ConcreteTransitionDelays[] delays;
	Limit limit;
	final private SwingEventDispatcher sed;
	int selectedIndex;
	double selectedValue;
	double maxValue;
	private final EventListenerList listeners = new EventListenerList();


	public DelayChoiceModel(SwingEventDispatcher ed) {
		selectedIndex = -1;
		selectedValue = 0;
		delays = new ConcreteTransitionDelays[0];
		limit = new Limit();
		maxValue = 0;
		sed = ed;
	}

	/**
	 * Stores a finite delay and reports whether it fits the selected row's ranges. A value within
	 * 0.001 of the closest range's start or end snaps onto it. For example, with closest range
	 * [2,5], 5.0004 becomes 5 and true is returned, while 5.2 clears the row selection, is still
	 * stored, and returns false. With no valid row, any finite value is accepted.
	 */
	public final boolean selectValue(double value) {
		assert ((EventDispatcher) sed).isEventDispatchThread();

		if (!Double.isFinite(value)) {
			throw new RuntimeException("Invalid delay supplied");
		}

		int idx = selectedIndex;
		if (0 <= idx && idx < delays.length) {
			// TODO add threshold at since floating point numbers work weird
			ConcreteTransitionDelays priceSpan = delays[idx];
			if (!priceSpan.getRanges().contains(value)) {
				final Range rr = priceSpan.getRanges().getClosestRange(value);

				if (Math.abs(rr.start - value) < 0.001) value = rr.start;
				else if (Math.abs(value - rr.end) < 0.001) value = rr.end;
				else {
					selectIndex(-1);
					selectedValue = value;
					fireEvent(VariableListener::onAdd);
					return false;
				}
			}
		}
		selectedValue = value;
		fireEvent(VariableListener::onAdd);
		return true;
	}

	/**
	 * Replacing the delays also resets the row selection, so listeners get onChange first and then
	 * onClear.
	 */
	public final void setDelays(ConcreteTransitionDelays[] delays, double maxValue) {
		assert ((EventDispatcher) sed).isEventDispatchThread();

		// TODO throw exception if node.num() == 0 || position time value is too big

		this.delays = delays;
		this.maxValue = maxValue;
		fireEvent(VariableListener::onChange);

		selectIndex(-1);
	}

	/**
	 * Negative indices pass and mean no selection; only indices past the end are rejected.
	 */
	public final void selectIndex(int index) {
		assert ((EventDispatcher) sed).isEventDispatchThread();
		if (index >= delays.length) {
			throw new IndexOutOfBoundsException("Selected invalid index");
		}
		selectedIndex = index;
		fireEvent(VariableListener::onClear);
	}

	public final void selectEdges(SystemEdgeSelect[] edges) {
		assert ((EventDispatcher) sed).isEventDispatchThread();

		if(edges == null) {
			throw new NullPointerException("Received null pointer instead of edges");
		}

		if(edges.length == 0) {// TODO is this supposed to automatically clear selection?
			selectIndex(-1);
			return;
		}

		int i = 0;
		// The first delay whose edges match wins and its position becomes the selected index; no
		// match throws.
		for (ConcreteTransitionDelays delays : this.delays) {
			if (SystemEdgeSelect.isSame(delays.getEdges(), edges)) {
				selectIndex(i);
				return;
			}
			++i;
		}
		throw new RuntimeException("Could not find transition");
	}

	public final void addListener(VariableListener l) {
		listeners.add(VariableListener.class, l);
	}

	/**
	 * EventListenerList keeps class/listener pairs in one flat array, so the loop steps by two
	 * from the last pair and calls the most recently added listener first.
	 */
	private void fireEvent(BiConsumer<VariableListener, DelayChoiceModel> t) {
		Object[] l = listeners.getListenerList();
		for (int i = l.length-2; i >= 0; i -= 2)
			if (l[i] == VariableListener.class)
				t.accept((VariableListener)l[i+1], this);
	}

	/**
	 * selectValue runs while the old delays are still set, so a zero outside the selected row's
	 * ranges clears the index before the delays are emptied.
	 */
	public final void reset() {
		selectValue(0.0);
		setDelays(new ConcreteTransitionDelays[0], 0.0);

		Limit limit = new Limit();
		assert ((EventDispatcher) sed).isEventDispatchThread();
		this.limit = limit;
		fireEvent(VariableListener::onSelect);
		selectIndex(-1);
	}

	/**
	 * Values below 10 are raised to 10, e.g. 4 becomes 10.
	 */
	public final void setMaxValue(double maxValue2) {
		this.maxValue = Math.max(10, maxValue2);
		fireEvent(VariableListener::onRemove);
	}
}
