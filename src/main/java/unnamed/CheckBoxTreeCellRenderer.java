/*
 * Renders tree rows: a leaf row holding a DataSeriesNode is drawn as a check box that is ticked
 * when the node's added flag is set, and every other row uses the default label renderer.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class CheckBoxTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * A single check box serves every series row, so each call must reset all of the state it
	 * sets.
	 */
	private JCheckBox checkBox = new JCheckBox();
	private PlotComposer editor;
	
    public CheckBoxTreeCellRenderer(PlotComposer editor) {
    	super();
    	this.editor = editor;
        checkBox.setFont(getFont());
        checkBox.setBackground(getBackground());
        checkBox.setForeground(getForeground());
        checkBox.setBorder(BorderFactory.createLineBorder(getBorderSelectionColor()));
        checkBox.setToolTipText("Double-click to add/remove this dataset");
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call runs first so that getText() below returns this row's label, which
        // the check box then copies.
        final Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (leaf && value instanceof DataSeriesNode) {
        	DataSeriesNode node =(DataSeriesNode) value;
            checkBox.setSelected(node.isAdded());  
            checkBox.setText(getText());
            checkBox.setFocusable(true);
            checkBox.setFocusPainted(hasFocus);
            // The focused row gets the border and the selection background, and other rows get the
            // plain non-selection background, because the shared box keeps whatever colour the
            // previous row left on it.
            if (hasFocus) {
            	checkBox.setBorderPainted(true);
            	checkBox.setBackground(getBackgroundSelectionColor());
            } else {
            	checkBox.setBorderPainted(false);
            	checkBox.setBackground(getBackgroundNonSelectionColor());
            }            
            return checkBox;
        } else {
            return this;
        }
    }
}
