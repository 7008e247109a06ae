/*
 * Debounces Swing document edits: every insert, remove or attribute change restarts one
 * single-shot timer, so documentChanged runs once, on the event thread, after delayMillis with no
 * further edit.
 */
package com.talvitec.model.core2;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Calls documentChanged once the text has not changed for the given delay.
 */
public abstract class DocumentChangedDebounced implements DocumentListener {
	private final Timer timer;

	protected DocumentChangedDebounced(int delayMillis) {
		timer = new Timer(delayMillis, _ -> documentChanged());
		// Without this the timer would keep calling documentChanged every delay, even when nothing
		// is being edited.
		timer.setRepeats(false);
	}

	public abstract void documentChanged();

	@Override
	public void insertUpdate(DocumentEvent e) {
		timer.restart();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		timer.restart();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		timer.restart();
	}
}
