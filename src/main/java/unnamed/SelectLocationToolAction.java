/*
 * Action that asks the process template editor to show the "select-location-tool" message,
 * whatever the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectLocationToolAction extends AbstractAction {

    private ProcessTemplateEditor editor;

    SelectLocationToolAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        this.editor.showMessage("select-location-tool");
    }
}
