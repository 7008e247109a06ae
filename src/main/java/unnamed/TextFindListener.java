/*
 * Keeps a text editor's selection in step with find results for the element last reported as
 * selected. Every callback except elementSelected does nothing unless that element is a Property
 * whose value is a String.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.util.ArrayList;

public final class TextFindListener extends FindListener {
    private EditorPanel textEditor;
    private FindDialog findPanel;
    private Element currentElement;

    TextFindListener(EditorPanel textEditor, FindDialog findPanel) {
        this.textEditor = textEditor;
        this.findPanel = findPanel;
    }

    @Override
    public final void occurrencesChanged(ArrayList<ErrorMatch> occurrences) {
        if (!this.isTextProperty()) {
            return;
        }

        if (occurrences.isEmpty()) {
            // With no matches, the selection collapses to its start, so no old match stays
            // selected.
            this.textEditor.select(this.textEditor.getSelectionStart(), this.textEditor.getSelectionStart());
            return;
        }

        // While the editor has focus, its selection is left untouched.
        if (!this.textEditor.hasFocus()) {
            int index = 0;

            // Picks the first match starting at or after the selection start. With matches at 5,
            // 12 and 30 and a selection start of 13, the index is 2. With a start of 40, none
            // qualify, so the index stays 0, the first match.
            for (int i = 0; i < occurrences.size(); ++i) {
                if (occurrences.get(i).start >= this.textEditor.getSelectionStart()) {
                    index = i;
                    break;
                }
            }

            this.findPanel.selectMatchIndex(index);
        }
    }

    @Override
    public final void occurrenceSelected(ErrorMatch currentOccurrence) {
        if (!this.isTextProperty()) {
            return;
        }

        // A reference comparison: matches for other elements leave the editor as it is.
        if (currentOccurrence.property == this.currentElement) {
            int start = currentOccurrence.start;
            int end = currentOccurrence.end;
            this.textEditor.select(start, end);
        }
    }

    @Override
    public final void elementSelected(Element element) {
        this.currentElement = element;
    }

    private boolean isTextProperty() {
        if (this.currentElement != null && this.currentElement instanceof Property && ((Property) this.currentElement).getValue() instanceof String) {
            return true;
        } else {
            return false;
        }
    }
}
