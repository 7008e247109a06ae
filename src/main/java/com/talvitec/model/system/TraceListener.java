package com.talvitec.model.system;

/** Told of transitions appended to or removed from a trace. */
public interface TraceListener<T extends AbstractTransition> {
	void append(T transition);

	void remove(T transition);
}
