package com.talvitec.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/** Shared by many requests: cancelling it cancels every registered future that is still running. */
public class CancellableToken {
	private final List<Future<?>> futures = new ArrayList<>();

	public CancellableToken(EventDispatcher dispatcher) {
	}

	synchronized void register(Future<?> future) {
		futures.removeIf(Future::isDone);
		futures.add(future);
	}

	public synchronized void cancel() {
		futures.forEach(f -> f.cancel(false));
		futures.clear();
	}
}
