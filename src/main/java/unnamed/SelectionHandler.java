/*
 * Shows the settings panel of the newly selected tree node in the top of the composer's detail
 * split.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class SelectionHandler implements TreeSelectionListener {
    private PlotComposer owner;

    SelectionHandler(PlotComposer owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(TreeSelectionEvent event) {
        SettingsNode selected;
        // Null when the selection is cleared; every tree node is cast to SettingsNode, so any
        // other node type would fail here.
        if ((selected = (SettingsNode) owner.tree.getLastSelectedPathComponent()) == null) {
            return;
        }

        // The divider position is saved and restored so swapping the top component keeps the
        // user's split.
        int dividerLocation = owner.detailSplit.getDividerLocation();
        owner.detailSplit.setTopComponent(selected.scrollPane);
        owner.detailSplit.setDividerLocation(dividerLocation);
    }
}
