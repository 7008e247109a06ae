package com.talvitec.model.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence of transitions. Element 0 is the initial element, whose target is the initial
 * state, so the states are get(i).getTarget().
 */
public abstract class AbstractTrace<T extends AbstractTransition> implements Iterable<T> {
	protected final List<T> transitions = new ArrayList<>();
	private TraceListener<T> listener;
	private boolean readonly;

	public int size() {
		return transitions.size();
	}

	public boolean isEmpty() {
		return transitions.isEmpty();
	}

	public T get(int index) {
		return transitions.get(index);
	}

	public void add(T transition) {
		transitions.add(transition);
		if (listener != null)
			listener.append(transition);
	}

	public T remove(int index) {
		T t = transitions.remove(index);
		if (listener != null)
			listener.remove(t);
		return t;
	}

	@Override
	public Iterator<T> iterator() {
		return transitions.iterator();
	}

	public abstract AbstractTrace<T> copy();

	public boolean isReadonlyTrace() {
		return readonly;
	}

	public void markReadonly() {
		readonly = true;
	}

	/** The single listener; null detaches. */
	public void setTraceListener(TraceListener<T> listener) {
		this.listener = listener;
	}
}
