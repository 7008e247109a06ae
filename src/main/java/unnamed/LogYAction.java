/*
 * Menu toggle that sets logarithmic y scaling on the plot data from the check item's state, before
 * the parent toggle's own handling runs.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class LogYAction extends PlotToggleAction
{
    private PlotState owner;

    LogYAction(PlotState plot, String actionName) {
        super(plot, actionName, false);
        owner = plot;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.data.setLogY(menuItem.getState());
        super.actionPerformed(e);
    }
}
