/*
 * Gives the panel's current focus target keyboard focus whenever the panel is added to a visible
 * ancestor hierarchy.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

final class FocusOnAddListener implements AncestorListener{
	private LicensePanel panel;

	FocusOnAddListener(LicensePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void ancestorAdded(AncestorEvent event) {
		// Deferred with invokeLater so focus is requested after the current event finishes;
		// focusTarget is read at that moment, so later reassignments count.
		SwingUtilities.invokeLater(() -> panel.focusTarget.requestFocusInWindow());
	}

	@Override
	public final void ancestorMoved(AncestorEvent event) {}

	@Override
	public final void ancestorRemoved(AncestorEvent event) {}

}
