/*
 * Menu action backed by a check box item whose tick is the selection state; toggling it asks the
 * owning PlotState to repaint.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class PlotToggleAction extends AbstractAction {
    protected JCheckBoxMenuItem menuItem;
    private PlotState owner;

    public PlotToggleAction(PlotState owner, String label, boolean selected) {
        super(label);
        this.menuItem = new JCheckBoxMenuItem(this);
        this.owner = owner;
        this.menuItem.setState(selected);
    }

    public final JMenuItem getMenuItem() {
        return this.menuItem;
    }

    public final boolean isSelected() {
        return this.menuItem.getState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A JCheckBoxMenuItem flips its own state before firing, so isSelected already gives the
        // new value when the owner repaints.
        this.menuItem.setState(this.menuItem.getState());
        owner.repaint();
    }
}
