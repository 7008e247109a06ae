/*
 * Reruns the find panel's search on every document change it receives, so the results follow edits
 * to the text.
 */
package unnamed;

import com.talvitec.model.core2.DocumentChangedListener;

import javax.swing.event.DocumentEvent;

final class DocumentChangeHandler extends DocumentChangedListener {
    private FindDialog findPanel;

    DocumentChangeHandler(FindDialog findPanel) {
        this.findPanel = findPanel;
    }

    public final void documentChanged(DocumentEvent e) {
        this.findPanel.search();
    }
}
