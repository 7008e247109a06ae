/*
 * Reacts to document changes, debounced by the superclass, by sending a clone of the editor's
 * current document to the language server through the main window.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentChangedDebounced;

final class DebouncedDocumentListener extends DocumentChangedDebounced {

	private ProcessTemplateEditor msd;


	private MainWindow document;

	DebouncedDocumentListener(ProcessTemplateEditor msd, MainWindow systemInspector) {
		// 400 is passed to the superclass as the debounce interval.
		super(400);
		this.msd = msd;
		this.document= systemInspector;
	}

	@Override
	public final void documentChanged() {
		try {
			document.uploadToLanguageServer((Document) this.msd.getDocument().clone());
		} catch (CloneNotSupportedException e) {
			// The checked clone exception is rethrown unchecked, because documentChanged declares
			// no checked exceptions.
			throw new RuntimeException(e);
		}
	}

}
