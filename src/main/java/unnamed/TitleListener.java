package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class TitleListener extends AbstractEventListener
{
    /** Instantiates a new title listener for the main window.
     * @param window the main window */
    TitleListener(MainWindow window)
    {
        this.window = window;
    }

    /** Changes the main window title to match the document \#name property.
     * @param source   the changed property
     * @param location name of the changed property
     * @param nail     old value
     * @param incr     new value (the new name) */
    public final void propertyChanged(Property source, String location, Object nail, Object incr)
    {
        // Only the #name property changes the title; all other property changes are ignored.
        if ("#name".equals(location))
        {
            // The new value must be a String or null. A whitespace-only name counts as missing.
            String title = (String) incr;
            // On macOS the name stands alone. Elsewhere the product name is appended, or used
            // alone.
            if (SwixmlEngine.isMacOSX())
            {
                if (title == null || title.isBlank())
                {
                    title = "Untitled";
                }
            }
            else if (title == null || title.isBlank())
            {
                title = "TALVITEC";
            }
            else
            {
                title += " - TALVITEC";
            }
            window.setTitle(title);
        }
    }

    private MainWindow window;
}
