/*
 * Keeps the editor in step with the find-results tree. Selecting the root does nothing. Selecting
 * an ErrorMatch selects it in the global find dialog and selects its owner element in the
 * navigation tree. If the text editor is active, it also selects the match's start-to-end range
 * there. Selecting a plain Element only selects it in the navigation tree.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class ElementTreeSelectionListener implements TreeSelectionListener {

    ElementTreeSelectionListener(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
        Object o = e.getPath().getLastPathComponent();
        if (owner.findResultsModel.getRoot() == o) return;
        if (o instanceof ErrorMatch) {
            ErrorMatch m = (ErrorMatch)o;
            owner.globalFindDialog.selectMatch(m);
            Element el = m.getOwnerElement();
            // The identity check skips reselecting an element that is already current, so the
            // navigation tree is not changed needlessly.
            if (owner.selectionHolder.value != el)
                owner.navigationTreeView.selectElement(el);
            if (owner.textEditorActive) owner.textEditorPane.select(m.start, m.end);
        } else if (o instanceof Element && owner.selectionHolder.value != o)
            owner.navigationTreeView.selectElement((Element)o);
    }

    private ProcessTemplateEditor owner;
}
