/*
 * Template visitor that counts an id as visible only if it is selected. It also selects, through
 * the SelectTool, each collected id that is not yet selected.
 */
package unnamed;

final class InstanceSelector extends TemplateVisitor {

	@Override
    public final boolean isVisible(int id) {
        return appearanceContext.panel.selectionModel.isSelected(id);
    }

	@Override
    public final void collectIndex(int id) {
        // -1 is skipped, and already selected ids are not selected again.
        if (id != -1 && !appearanceContext.panel.selectionModel.isSelected(id)) {
            appearanceContext.setInstanceSelected(id, true);
        }
    }

    private SelectTool appearanceContext;

    InstanceSelector(SelectTool context) {
        super(context);
        appearanceContext = context;
    }
}
