package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class VerifyAction extends AbstractAction
{
    /** Creates the action handler for starting a new model.
     * @param window the main window */
    VerifyAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Starts a new model once unsaved changes are confirmed. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // A new model replaces the current one only if the user confirms unsaved changes;
        // otherwise nothing happens.
        if (window.confirmUnsavedChanges())
        {
            window.newModel();
        }
    }
    
    private MainWindow window;
}
