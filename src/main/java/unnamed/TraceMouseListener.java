/*
 * On a double-click in the traces list, puts the selected entry's symbolic trace into the panel's
 * trace repository. Single clicks and entries that are not trace collectors do nothing.
 */
package unnamed;

import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Handles mouse event in the traces list
 */
final class TraceMouseListener
extends MouseAdapter {
	@SuppressWarnings("hiding")
  TraceMouseListener (TestCasePanel context) {
		this.context = context;
	}
	private TestCasePanel context;
	
	
	@Override
	public final void mouseClicked(MouseEvent src) {
		@SuppressWarnings("rawtypes")
		final JList  list   = (JList) src.getComponent ();
		// Uses the list's current selection rather than the click position; -1 means no entry is
		// selected, as after the list is cleared.
		final int    index  = list.getSelectedIndex    ();
		final int    clicks = src .getClickCount();

		if (index == -1) {
			return;
		}
		if (clicks == 2) {
			final Object res = context.tracesModel.get        (index);
			if (res instanceof TraceCollector) {
				final SymbolicTrace trace    = ((TraceCollector)res).symbolicTrace;
				context.traceValue.put(trace);
			}
		}
	}
	
}
