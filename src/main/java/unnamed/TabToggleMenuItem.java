package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Class which takes care of showing / hiding a view tab.
 */
final class TabToggleMenuItem extends JCheckBoxMenuItem implements ActionListener {

    // the view tab we control
    private TestCasePanel tab;
    private MainWindow window;

    /**
     * Create a toggle menu item controlling the visibility of a view tab.
     *
     * @param window the window holding the tab pane.
     * @param tab the tab to control.
     */
    public TabToggleMenuItem(MainWindow window, TestCasePanel tab) {
        // The item starts unchecked, whether or not the tab is showing at the time.
        super(tab.getTitle(), tab.getIcon(), false);
        this.window = window;
        this.tab = tab;
        addActionListener(this);
    }

    /**
     * Adds / removes the tab from the main tab pane.
     * Called when the toggle menu item is clicked.
     *
     * @param ae The event.
     */
    public void actionPerformed(ActionEvent ae) {
        setSelected(isSelected());
        if (isSelected()) { // add the tab back again
            // addTab appends, so a tab shown again goes at the end of the tab pane, not at its
            // former place.
            window.tabs.addTab(tab.getTitle(), tab.getIcon(), tab, tab.getTooltip());
        } else {
            // The panel object is kept in this item, so it can be added again later.
            window.tabs.remove(tab);
        }
    }

}
