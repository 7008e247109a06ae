package unnamed;

import com.talvitec.model.core2.Document;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DocumentChangeListener implements PropertyChangeListener
{
    /** Instantiates a new document property listener.
     * @param window the main window */
    DocumentChangeListener(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the property change interface.
     * Checks the settings of the new document and uploads it to the language server.
     * @param event the received property change event */
    @Override
    public final void propertyChange(PropertyChangeEvent event)
    {
        // The new value must be a Document. Its settings are checked before it is uploaded to the
        // language server.
        Document document = (Document) event.getNewValue();
        window.settingsChecker.setElement(document);
        window.uploadToLanguageServer(document);
    }

    private MainWindow window;
}
