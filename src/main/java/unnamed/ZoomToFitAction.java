package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that zooms the current tab in. It runs only when the tab supports zoom to fit, not
 * plain zoom.
 */
final class ZoomToFitAction extends AbstractAction
{
    /** Instantiates the action handler.
     * @param window the main window */
    ZoomToFitAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Acts on the current tab only if it can zoom to fit. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if (window.currentTab.isCanZoomToFit())
        {
            window.currentTab.zoomIn();
        }
    }

    private MainWindow window;
}
