package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TabZoomOutAction extends AbstractAction
{
    /** Instantiates the action handler.
     * @param window the main window */
    TabZoomOutAction(MainWindow window)
    {
        this.window = window;
    }

    /** Implements the action handler.
     * Acts on the current tab only if it can zoom. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Undo here depends on the tab's zoom support, so a tab that cannot zoom ignores this
        // action.
        if (window.currentTab.isCanZoom())
        {
            window.currentTab.undo();
        }
    }

    private MainWindow window;
}
