/*
 * Shows and hides the global find dialog in the editor's find split pane and keeps the divider
 * position between uses. resume() docks the dialog into the split the first time and restores the
 * saved ratio. suspend() saves the ratio, hides the split, moves focus back to the active editor
 * and unregisters this listener. The split flag records whether the split is showing, so resume()
 * saves the ratio only when it replaces a split that is already visible.
 */
package unnamed;

final class FindSplitState extends FindListener {

    FindSplitState(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void resume() {
        // If the split is already visible, its current ratio is saved before the divider is reset,
        // so the user's position is kept.
        if (split) saveRatio();
        split = true;
        ProcessTemplateEditor v = owner;
        if (!v.findDialogDocked) {
            v.findSplit.add(v.globalFindDialog);
            v.findSplit.setDividerLocation(v.findSplit.getLastDividerLocation());
            v.findDialogDocked = true;
        }
        // JSplitPane reads a double as a proportion, so 0.65 gives the top component 65% of the
        // height.
        owner.findSplit.setDividerLocation(savedRatio);
    }

    /**
     * Saves the split ratio, hides the find split, gives focus back to the
     * editor and stops listening to the global find dialog.
     */
    @Override
	public final void suspend() {
        saveRatio();
        owner.hideFindSplit();
        if (owner.textEditorActive) owner.textEditorPane.grabFocus();
        else owner.diagramView.grabFocus();
        split = false;
        owner.globalFindDialog.removeFindListener(this);
    }

    private void saveRatio() {
        // Both components must exist to measure; otherwise the previous ratio is kept.
        if (owner.findSplit.getTopComponent() == null || owner.findSplit.getBottomComponent() == null) return;
        double top = owner.findSplit.getTopComponent().getHeight();
        double bottom = owner.findSplit.getBottomComponent().getHeight();
        // For example, heights of 300 on top and 100 below give 300 / 400 = 0.75.
        savedRatio = top / (top + bottom);
    }

    /**
     * Default ratio, used until the first save.
     */
    private double savedRatio = 0.65;
    private boolean split = false;
    private ProcessTemplateEditor owner;
}
