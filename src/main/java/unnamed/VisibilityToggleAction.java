/*
 * Menu action that shows or hides a given component, with a check box item mirroring whether it is
 * visible.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

public final class VisibilityToggleAction extends AbstractAction {
    private Component component;
    JCheckBoxMenuItem menuItem;
    private PlotState owner;

    public VisibilityToggleAction(PlotState owner, String label, Component component) {
        super(label);
        this.owner = owner;
        this.component = component;
        this.menuItem = new JCheckBoxMenuItem(this);
        // The tick starts out matching the component's current visibility.
        this.menuItem.setState(this.component.isVisible());
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.component.setVisible(!this.component.isVisible());
        // The tick is set from the component after the flip, so both agree even though the item
        // toggled itself first.
        this.menuItem.setState(this.component.isVisible());
    }
}
