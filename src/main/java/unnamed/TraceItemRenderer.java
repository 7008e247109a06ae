/*
 * Renders each trace list cell with one reused text field that shows the item's description. A
 * focused cell gets a gray line border and other cells a 1-pixel empty border. Selected cells take
 * the list's selection colours, and unselected cells whose index the owner's trace model reports
 * as selectable get red text.
 */
package unnamed;

import com.talvitec.model.system.TraceItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class TraceItemRenderer extends JTextField implements ListCellRenderer
{
  private final SimulatorBase owner;

  public TraceItemRenderer(SimulatorBase owner) {
    this.owner = owner;
  }

  /**
   * Both borders are one pixel wide, so the text does not shift when focus moves.
   */
  private final Border selectedBorder = LineBorder.createGrayLineBorder(),
  plainBorder = new EmptyBorder(1, 1, 1, 1);


  @Override
  public final Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected, boolean cellHasFocus)
  {
    TraceItem item = (TraceItem) value;
    String s = item.description();

    setBorder(cellHasFocus ? selectedBorder : plainBorder);
    setText(s);

    if (isSelected)
    {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }
    else
    {
      setBackground(list.getBackground());

      setForeground(owner.getTraceModel().isSelectable(index)
                    ? Color.red : list.getForeground());
    }

    // Follow the list's enabled state
    setEnabled(list.isEnabled());
    setFont(list.getFont());
    // The same component is returned for every cell, so each call resets every property it sets.
    return this;
  }

}
