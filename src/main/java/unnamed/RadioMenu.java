/*
 * Menu of mutually exclusive radio items, one per row string; the menu itself listens to every
 * item and subclasses supply actionPerformed.
 */
package unnamed;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public abstract class RadioMenu extends JMenu implements ActionListener {
    private PlotState owner;

    public RadioMenu(PlotState owner, String header, String[] rows) {
        super(header);
        this.owner = owner;
        ButtonGroup buttonGroup = new ButtonGroup();
        // Only the first row starts selected; with an empty array the menu is empty and nothing is
        // selected.
        boolean selected = true;

        for (String row : rows) {
            JRadioButtonMenuItem item;
            buttonGroup.add(item = new JRadioButtonMenuItem(row));
            this.add(item);
            // All items report to this menu, so a subclass tells them apart through the event.
            item.addActionListener(this);
            if (selected) {
                item.setSelected(true);
                selected = false;
            }
        }
    }
}
