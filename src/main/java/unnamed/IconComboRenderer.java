/*
 * Renders integer combo items as the icons at those indexes, on one centred label that is reused
 * for every cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Shows combo item i as icon i. */
final class IconComboRenderer extends JLabel implements ListCellRenderer<Integer> {
	private final Icon[] icons;

	IconComboRenderer(IconFactory factory, Icon[] icons) {
		this.icons = icons;
		// Opaque, so the background chosen for each cell is painted.
		setOpaque(true);
		setHorizontalAlignment(CENTER);
	}

	@Override
	public final Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean selected, boolean focused) {
		// A null value shows no icon; any other value must index into icons, e.g. 0 to 6 for
		// IconFactory.shapeItems.
		setIcon(value == null ? null : icons[value]);
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}
}
