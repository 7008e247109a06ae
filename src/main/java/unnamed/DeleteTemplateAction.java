/*
 * Action that removes the editor's current template, refusing whenever fewer than two templates
 * exist, so the editor always keeps at least one.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteTemplateAction extends AbstractAction {
    private MainWindow mainFrame;

    DeleteTemplateAction(MainWindow mainFrame){
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        ProcessTemplateEditor workspace;

        // At least one template must remain
        if ((workspace = mainFrame.editorTab).getTemplateCount() < 2) {
            // Signalled as an unchecked exception on the calling thread rather than a dialog;
            // nothing is removed in this case.
            throw new RuntimeException("Cannot delete the last template");
        }

        AbstractTemplate template;
        // With no current template the action does nothing.
        if ((template = workspace.getCurrentTemplate()) != null) {
            workspace.removeTemplate(template);
        }
    }
}
