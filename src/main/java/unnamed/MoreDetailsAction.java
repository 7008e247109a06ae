package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

final class MoreDetailsAction extends AbstractAction {
	private MessageDialog dialog;

	MoreDetailsAction(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		/* When user clicks "Details" button:
		 - disable details button
		 - show the full message and the details field.
		 - allow resize.
		 * */

		dialog.moreDetailsAction.setEnabled(false);

		// Restores the untruncated message and drops the tooltip that held it.
		dialog.messageField.setText(dialog.message);
		dialog.messageField.setToolTipText(null);

		JScrollPane scrollPane = dialog.descriptionPanel;
		FontMetrics metrics = dialog.descriptionField.getFontMetrics(dialog.descriptionField.getFont());
		Insets insets = dialog.descriptionField.getInsets();

		// Set size of panel.
		int visibleColumns = 80;
		int visibleRows = 6;
		// The width budget is 80 widths of 'm' plus insets, and the height budget is 6 text lines
		// plus insets.
		int width  = visibleColumns * metrics.charWidth( 'm' ) + insets.left + insets.right;
		int height = visibleRows    * metrics.getHeight()      + insets.top  + insets.bottom;

		// Disable line wrap to get actual number of width
		dialog.descriptionField.setLineWrap(false);
		// The unwrapped preferred width is the longest line, so short details shrink the panel
		// below the budget.
		Dimension d = dialog.descriptionField.getPreferredSize();
		width = Math.min(d.width, width);

		// Set line wrap to set the panel to the needed height
		dialog.descriptionField.setLineWrap(true);
		// Giving the field a size makes its wrapped preferred height reflect this width.
		dialog.descriptionField.setSize(width, height);
		d = dialog.descriptionField.getPreferredSize();

		// If the text exceeds the specified visible rows the scrollbar is visible
		// and consumes some space horizontally.
		if (d.height > height){
			// Widen by the scrollbar so it does not cover text.
			width += dialog.descriptionPanel.getVerticalScrollBar().getPreferredSize().width;
		} else {
			height = d.height;
		}

		insets = dialog.descriptionPanel.getInsets();
		width += insets.left + insets.right;
		height += insets.top + insets.bottom;

		scrollPane.setPreferredSize(new Dimension(width, height));

		dialog.descriptionPanel.setVisible(true);

		dialog.setResizable(true);

		dialog.pack();
	}
}
