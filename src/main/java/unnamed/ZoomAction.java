package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ZoomAction extends AbstractAction
{
    /** Instantiates that action handler for the zoom menu actions.
     * It requires the parent window in order to manage the actual panel.
     * @param window the main window */
    ZoomAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * The action command holds the zoom level, scaled by the font scale. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // The action command must parse as a double, or this throws even when zoom is disabled.
        // Example: "1.5" with font scale 2 zooms to 3.0.
        double level = Double.parseDouble(event.getActionCommand());
        if (window.currentTab.isCanZoom())
        {
            window.currentTab.zoom(level * Main.mainOptions.fontScale);
        }
    }

    private MainWindow window;
}
