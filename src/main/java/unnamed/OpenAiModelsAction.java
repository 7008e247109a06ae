/*
 * Creates the language model configuration dialog from configurations loaded off a fixed resource
 * path and stores it on the main window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenAiModelsAction extends AbstractAction
{
    OpenAiModelsAction(MainWindow window)
    {
        this.window = window;
    }

    /** Opens the language model configuration dialog. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        window.connectionDialog = new LlmConfigDialog(window, LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels"));
    }

    private MainWindow window;
}
