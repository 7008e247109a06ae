package com.talvitec.engine;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * A future whose swing* callbacks run on the Swing event dispatch thread. It never needs that
 * thread to complete, so it may be joined there.
 */
public class SwingFuture<T> extends CompletableFuture<T> {
	private static final Executor EDT = SwingUtilities::invokeLater;

	@Override
	public <U> SwingFuture<U> newIncompleteFuture() {
		return new SwingFuture<>();
	}

	public static <U> SwingFuture<U> completedFuture(U value) {
		var f = new SwingFuture<U>();
		f.complete(value);
		return f;
	}

	/** Completes once every future is done, whatever their outcomes. */
	public static SwingFuture<Void> allOf(CompletableFuture<?>... futures) {
		var f = new SwingFuture<Void>();
		CompletableFuture.allOf(futures).whenComplete((v, ex) -> f.complete(null));
		return f;
	}

	static Throwable unwrap(Throwable ex) {
		return (ex instanceof CompletionException || ex instanceof ExecutionException) && ex.getCause() != null ? ex.getCause() : ex;
	}

	/** Like CompletableFuture.join, but an unchecked failure is thrown as itself, as the callers catch it. */
	@Override
	public T join() {
		try {
			return super.join();
		} catch (CompletionException e) {
			if (e.getCause() instanceof RuntimeException r)
				throw r;
			throw e;
		}
	}

	public SwingFuture<Void> swingAccept(Consumer<? super T> action) {
		return (SwingFuture<Void>) thenAcceptAsync(action, EDT);
	}

	public SwingFuture<Void> swingRun(Runnable action) {
		return (SwingFuture<Void>) thenRunAsync(action, EDT);
	}

	/**
	 * Hands a failure to the action on the event thread; a cancellation is no failure and is not
	 * handed on. The returned future keeps the outcome.
	 */
	public SwingFuture<T> swingExceptionally(Consumer<Throwable> action) {
		whenComplete((v, ex) -> {
			if (ex != null && !(unwrap(ex) instanceof CancellationException))
				EDT.execute(() -> action.accept(unwrap(ex)));
		});
		return this;
	}

	public SwingFuture<T> setCancelToken(CancellableToken token) {
		token.register(this);
		return this;
	}

	@Override
	public <U> SwingFuture<U> thenApply(Function<? super T, ? extends U> fn) {
		return (SwingFuture<U>) super.thenApply(fn);
	}

	@Override
	public <U> SwingFuture<U> thenApplyAsync(Function<? super T, ? extends U> fn) {
		return (SwingFuture<U>) super.thenApplyAsync(fn);
	}

	@Override
	public SwingFuture<Void> thenAccept(Consumer<? super T> action) {
		return (SwingFuture<Void>) super.thenAccept(action);
	}

	@Override
	public SwingFuture<T> copy() {
		return (SwingFuture<T>) super.copy();
	}
}
