package unnamed;

import java.awt.EventQueue;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/** Serializes work so that only one action runs at a time, under a fair lock. */

public final class ToolGate {

    /**
     * Fair, so waiting threads get the lock in arrival order. Reentrant, so an action may call
     * execute again on the same thread.
     */
    private final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Runs the action under the gate's lock and returns its
     * result. Blocks until the lock is free.
     *
     * @param action the code to run while holding the lock
     * @param <T>    the action's result type
     * @return the action's result
     * @throws IllegalStateException if called on the event dispatch
     *     thread
     */

    public final <T> T execute(Supplier<T> action) {

        // Checked before locking, so the event thread fails at once instead of waiting.
        checkNotOnEventThread();

        lock.lock();
        try {
            return action.get();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs the action if the lock can be obtained within the given
     * timeout, without ever blocking indefinitely.
     *
     * @param timeout the maximum time to wait for the lock
     * @param action  the code to run while holding the lock
     * @param <T>     the action's result type
     * @return the result, or empty if the lock was not obtained in
     *     time, the wait was interrupted, or the action returned null
     * @throws IllegalStateException if called on the event dispatch
     *     thread
     */

    public final <T> Optional<T> tryExecute(Duration timeout, Supplier<T> action) {

        checkNotOnEventThread();

        boolean acquired;

        try {
            // The timeout is cut to whole milliseconds; below 1 ms there is no wait. The timed
            // tryLock keeps the lock's fairness.
            acquired = lock.tryLock(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException interrupt) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            return Optional.empty();
        }

        if (!acquired) {
            return Optional.empty();
        }

        try {
            // A null result also becomes empty, so callers cannot tell it from a timeout.
            return Optional.ofNullable(action.get());
        } finally {
            lock.unlock();
        }
    }

    private static void checkNotOnEventThread() {
        if (EventQueue.isDispatchThread()) {
            throw new IllegalStateException(
                    "ToolGate must not be acquired on the event dispatch "
                            + "thread: tools call back into the EDT, so this "
                            + "would deadlock. Run the work on a background "
                            + "thread instead.");
        }
    }
}
