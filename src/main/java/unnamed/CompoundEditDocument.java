/*
 * A syntax-highlighting document that reports the start and end of compound edits to every
 * registered CompoundEditListener.
 */
package unnamed;

import java.util.function.Consumer;

import javax.swing.event.EventListenerList;

import org.syntax.jedit.SyntaxDocument;

public final class CompoundEditDocument extends SyntaxDocument {
	public final EventListenerList listenerList = new EventListenerList();

	public final void beginCompoundEdit() {
		fireCompoundEdit(l -> l.beginCompound());
	}

	@Override
	public final void endCompoundEdit() {
		fireCompoundEdit(l -> l.endCompound());
	}

	private void fireCompoundEdit(Consumer<CompoundEditListener> fn) {
		Object[] list;
		// EventListenerList stores class and listener pairs in one array, so the loop steps by two
		// from the last pair backwards. Listeners are therefore notified in reverse order of
		// registration, and entries of other listener classes are skipped.
		for (int i = (list = listenerList.getListenerList()).length - 2; i >= 0; i -= 2) {
			if (list[i] == CompoundEditListener.class) {
				fn.accept((CompoundEditListener) list[i + 1]);
			}
		}
	}
}
