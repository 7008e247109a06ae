/*
 * Table cell renderer that shows an ElementRow's text. The foreground is the selection color when
 * the row is selected, the highlight color when the row is visible, and the normal text color
 * otherwise.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class NameCellRenderer extends DefaultTableCellRenderer {

    NameCellRenderer(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Every cell value must be an ElementRow; any other value fails this cast.
        ElementRow r = (ElementRow) value;
        Component c = super.getTableCellRendererComponent(table, r.text, isSelected, hasFocus, row, column);
        c.setForeground(isSelected ? ProcessTemplateEditor.textSelectionForeground : (r.visible ? ProcessTemplateEditor.highlightColor : ProcessTemplateEditor.textForeground));
        return c;
    }

    private ProcessTemplateEditor owner;
}
