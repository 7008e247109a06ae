/*
 * One text field is reused for every list cell, so each call resets its border, text, colors,
 * enabled state and font. For unselected cells the transition at the same index in the owner's
 * choice model picks gray or the list's normal foreground.
 */
package unnamed;

import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Renders a choice entry; entries whose transition has no target are shown in gray.
 */
final class TraceCellRenderer extends JTextField implements ListCellRenderer {
    private final Border grayBorder = LineBorder.createGrayLineBorder();
    private final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
    private SymbolicSimulatorTab owner;

    /*package-private*/TraceCellRenderer(SymbolicSimulatorTab owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Cell values must be strings; any other type fails this cast.
        String text = (String) value;

        // Both borders are one pixel wide, so the text does not shift when focus moves.
        setBorder(cellHasFocus ? grayBorder : emptyBorder);
        setText(text);
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            // The cell index must also be valid in the owner's choice model, since the transition
            // is looked up by the same index.
            SymbolicTransition t = owner.choiceModel.transitionAt(index);
            setBackground(list.getBackground());
            setForeground(t.getTarget() == null ? Color.gray : list.getForeground());
        }
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        return this;
    }
}
