/*
 * Menu toggle that sets logarithmic x scaling on the plot data from the check item's state, before
 * the parent toggle's own handling runs.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class LogXAction extends PlotToggleAction
{
    private PlotState owner;

    LogXAction(PlotState plot, String actionName) {
        super(plot, actionName, false);
        owner = plot;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.data.setLogX(menuItem.getState());
        super.actionPerformed(e);
    }
}
