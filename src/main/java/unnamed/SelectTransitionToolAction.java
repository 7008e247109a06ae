/*
 * Action that asks the process template editor to show the "select-transition-tool" message,
 * whatever the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectTransitionToolAction extends AbstractAction {

    private ProcessTemplateEditor editor;

    SelectTransitionToolAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        this.editor.showMessage("select-transition-tool");
    }
}
