package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenSystemAction extends AbstractAction
{
    /** Instantiates an action handler for opening a system from a file.
     * @param window  the main window */
    OpenSystemAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Once unsaved changes are confirmed, opens the file picked in the file chooser. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Cancelling either the unsaved-changes prompt or the file chooser leaves the current
        // model open.
        if (window.confirmUnsavedChanges())
        {
            // The chooser title comes from the resource bundle.
            if (window.saveFileChooser.confirmOpen(MainWindow.resourceBundle.getString("si_openSystem")))
            {
                window.openFile(window.saveFileChooser.selectedFile);
            }
        }
    }

    private MainWindow window;
}
