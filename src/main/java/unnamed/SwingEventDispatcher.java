/*
 * Connects the engine's EventDispatcher to Swing, so engine callbacks are queued on the AWT event
 * thread and thread checks refer to that thread.
 */
package unnamed;

import com.talvitec.engine.EventDispatcher;

import javax.swing.SwingUtilities;

public final class SwingEventDispatcher implements EventDispatcher {
	/** Singleton instance. */
	public static SwingEventDispatcher INSTANCE = new SwingEventDispatcher();

	private SwingEventDispatcher() {
	}

	@Override
	public final void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	@Override
	public final boolean isEventDispatchThread() {
		return SwingUtilities.isEventDispatchThread();
	}
}
