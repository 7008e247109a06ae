/*
 * Opens a bundled example: the menu shows the label, while path, relative to the examples folder,
 * is resolved through the context class loader into a URI and handed to the window's openUri with
 * true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;

/**
 * Action for opening an example from the examples menu.
 */
final class OpenExampleAction extends AbstractAction {
    private String path;
    private ExampleLoader loader;

    OpenExampleAction(ExampleLoader loader, String label, String path){
        super(label);
        this.loader = loader;
        this.path = path;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        try {
            // Unsaved changes are confirmed first; declining leaves the current document as it is.
            if(loader.mainFrame.confirmUnsavedChanges()){
                loader.mainFrame.openUri(
                    Thread.currentThread()
                        .getContextClassLoader()
                        .getResource("com/talvitec/model/examples/" + path)
                        .toURI(), true);
            }
        } catch (IOException | URISyntaxException e) {
            // Load and URI errors are only printed; the user sees no dialog.
            e.printStackTrace();
        }
    }
}
