package com.talvitec.engine;

/** Where callbacks for the user interface are run. */
public interface EventDispatcher {
	void invokeLater(Runnable r);

	boolean isEventDispatchThread();
}
