package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that zooms the current tab out. It does nothing when the tab cannot zoom.
 */
final class TabZoomInAction extends AbstractAction
{
    /** Instantiates the action handler for zooming out.
     * @param window the main window */
    TabZoomInAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Zooms out the current tab if it can zoom. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if (window.currentTab.isCanZoom())
        {
            window.currentTab.zoomOut();
        }
    }
    
    private MainWindow window;
}
