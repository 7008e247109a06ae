package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Notifies the model panel's auto-title listener on every change of the model name. */
final class FieldChangeListener implements DocumentListener {
	/** The model panel being edited. */
	private ProviderPanel panel;

	private LlmConfigDialog dialog;

	FieldChangeListener(ProviderPanel p, LlmConfigDialog d) {
		panel = p;
		dialog = d;
	}

	@Override
	public final void insertUpdate(final DocumentEvent e) {
		// All three kinds of change forward the same way, so any edit of the model name refires.
		panel.fireChanged();
	}

	@Override
	public final void removeUpdate(final DocumentEvent e) {
		panel.fireChanged();
	}

	@Override
	public final void changedUpdate(final DocumentEvent e) {
		panel.fireChanged();
	}
}
