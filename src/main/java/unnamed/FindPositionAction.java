/*
 * Opens or refreshes the global find. If the global find panel is already visible, it reruns
 * findIn on it. Otherwise it shows the panel in the place chosen by the stored find position.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FindPositionAction extends AbstractAction {
    private ProcessTemplateEditor editor;

    FindPositionAction(ProcessTemplateEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.editor.globalFindDialog.isVisible()) {
            this.editor.findIn(this.editor.globalFindDialog, true);
            return;
        }

        switch (ProcessTemplateEditor.getFindPosition()) {
            case BottomOfMainWindow:
                this.editor.showGlobalFind(false);
                // After the panel is shown at the bottom, the split's divider returns to its
                // previous location.
                this.editor.findSplit.setDividerLocation(this.editor.findSplit.getLastDividerLocation());
                return;
            case SeparateWindow:
                this.editor.prepareGlobalFind();
                // The global panel is prepared and filled before the separate find window is
                // shown.
                this.editor.findIn(this.editor.globalFindDialog, true);
                this.editor.showFindWindow();
            default:
        }
    }
}
