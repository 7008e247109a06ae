/*
 * Swing table model over an array of ElementRow with two columns, whose headers are read from the
 * editor's resource bundle when the class loads. getValueAt returns the same row object for both
 * columns, so whatever renders a cell picks the field to show.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

final class ElementTableModel
extends AbstractTableModel {
    private static final String[] columnNames = {
        ProcessTemplateEditor.bundle.getString("ptet_position"),
        ProcessTemplateEditor.bundle.getString("ptet_description")
    };
    ElementRow[] rows = new ElementRow[0];

    public ElementTableModel() {}

    @Override public final int getColumnCount() { return 2; }
    @Override public final int getRowCount() { return this.rows.length; }
    @Override public final Object getValueAt(final int row, final int col) { return this.rows[row]; }
    @Override public final String getColumnName(final int column) { return columnNames[column]; }
}
