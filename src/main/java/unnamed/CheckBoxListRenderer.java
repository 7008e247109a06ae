/*
 * Draws every list cell with one reused checkbox whose text and tick come from the dialog's names
 * and selected arrays at the cell index, ignoring the list's own selection.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class CheckBoxListRenderer extends JCheckBox implements ListCellRenderer {
	private VariableSelectDialog model;

	CheckBoxListRenderer(VariableSelectDialog model){
		this.model = model;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Render index checkbox as selected per model.
		setText(model.names[index]);
		setSelected(model.selected[index]);
		// Left transparent so the list's own background shows behind each cell.
		setOpaque(false);

		return this;
	}
}
