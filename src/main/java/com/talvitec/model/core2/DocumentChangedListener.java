/*
 * Funnels the three DocumentListener callbacks into one abstract documentChanged and passes each
 * event through, so a subclass handles inserts, removals and attribute changes with the same code.
 */
package com.talvitec.model.core2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Forwards every kind of text document change to documentChanged.
 */
public abstract class DocumentChangedListener implements DocumentListener {
	public abstract void documentChanged(DocumentEvent e);

	@Override
	public void insertUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		documentChanged(e);
	}
}
