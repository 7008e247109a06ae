/*
 * Draws each query row of the owner's list with one reused panel. The panel holds a
 * formula-or-comment label that takes the spare width, the result message, a plot button shown
 * only for queries with plots, and a status icon chosen by the result's status. The mouse handler
 * sets hoveredIndex and reads the plot button's bounds. The owner's verifying flag picks which
 * text the label shows.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue.Status;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

final class QueryCellRenderer extends JPanel implements ListCellRenderer {

	/**
	 * Package-visible so the mouse handler can hit-test its bounds; it is shown and enabled per
	 * row in getListCellRendererComponent.
	 */
	JButton plotButton = new JButton();

	private JLabel statusLabel;
	private JLabel messageLabel;

	private Icon statusIcons[];
	private SingleLineLabel formulaLabel;
	/**
	 * Row whose plot button is drawn pushed; -1 means none.
	 */
	int hoveredIndex = -1;
	private int fontSize;

	private static boolean assertionsDisabled = !QueryPanel.class.desiredAssertionStatus();
	private QueryPanel owner;

	public QueryCellRenderer(QueryPanel owner, int fontSize) {
		super(new GridBagLayout());
		this.owner = owner;
		this.fontSize = fontSize;
		// Icons are looked up by Status ordinal, so there must be exactly one icon name per enum
		// value.
		if (!assertionsDisabled
				&& QueryPanel.statusIconNames.length != Status.values().length)
			throw new AssertionError();
		// Scales a 16-pixel base by the global font scale and by this renderer's size relative to
		// the default; for example, a scale of 1.0 with twice the default font size gives 32
		// pixels.
		int iconSize = Math.round(16.0F * Main.mainOptions.fontScale * fontSize / QueryPanel.getDefaultFontSize());
		this.statusIcons = new Icon[QueryPanel.statusIconNames.length];
		for (int i = 0; i < QueryPanel.statusIconNames.length; i++)
			this.statusIcons[i] = SvgMultiResolutionImage.createSizedIcon(QueryPanel.statusIconNames[i], iconSize, iconSize);
		this.setBorder(new EmptyBorder(0, 4, 0, 0));
		GridBagConstraints c;
		(c = new GridBagConstraints()).gridheight = 0;
		this.formulaLabel = new SingleLineLabel();
		this.formulaLabel.setFont(this.formulaLabel.getFont().deriveFont((float) fontSize));
		this.statusLabel = new JLabel();
		this.statusLabel.setIcon(this.statusIcons[Status.Unchecked.ordinal()]);
		this.plotButton.setVisible(false);
		this.plotButton.setPreferredSize(new Dimension(fontSize + 2, fontSize));
		this.plotButton.setMargin(new Insets(0, 1, 0, 1));
		this.plotButton.setIconTextGap(0);
		this.plotButton.setIcon(SvgMultiResolutionImage.createSizedIcon("plot.svg", fontSize, fontSize));
		this.messageLabel = new JLabel();
		Font messageFont = this.messageLabel.getFont();
		Font newFont = new Font(Main.mainOptions.font_family, Font.PLAIN, fontSize);
		Map<TextAttribute, Object> fontAttributes = new HashMap<>(newFont.getAttributes());
		fontAttributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
		messageFont = newFont.deriveFont(fontAttributes);
		this.messageLabel.setFont(messageFont);
		// Only the formula label gets horizontal weight, so it absorbs all extra width; because
		// its preferred width is 0, it is also the part squeezed when the row is narrow.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		this.add(this.formulaLabel, c);
		c.weightx = 0.0;
		this.add(this.messageLabel, c);
		c.insets = new Insets(0, 3, 0, 3);
		this.add(this.plotButton, c);
		c.insets = new Insets(0, 0, 0, 0);
		this.add(this.statusLabel, c);
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Query query = (Query) value;
		QueryResult result;
		this.setBackground(list.getBackground());
		if (isSelected) {
			this.messageLabel.setForeground(list.getSelectionForeground());
			this.formulaLabel.setBackground(list.getSelectionBackground());
			this.formulaLabel.setForeground(list.getSelectionForeground());
			this.setForeground(list.getSelectionForeground());
			this.setBackground(list.getSelectionBackground());
		} else {
			this.messageLabel.setForeground(list.getForeground());
			this.formulaLabel.setBackground(list.getBackground());
			this.formulaLabel.setForeground(list.getForeground());
			this.setForeground(list.getForeground());
			this.setBackground(list.getBackground());
		}
		// In verifying mode the short formula is shown, otherwise the comment; if that text is
		// empty, the comment is used as a fallback.
		if (this.owner.verifying) {
			this.formulaLabel.setText(query.getShortFormula());
		} else
			this.formulaLabel.setText(query.getComment());
		if (this.formulaLabel.getText().isEmpty())
			if (query.getComment().isEmpty()) {
				// invisible zero-width text keeps the row at its normal height
				this.formulaLabel.setText("\u200b");
				// Matching the foreground to the background hides the placeholder.
				this.formulaLabel.setForeground(this.formulaLabel.getBackground());
			} else
				this.formulaLabel.setText(query.getComment());
		result = query.getResult();
		this.statusLabel.setIcon(this.statusIcons[result.getStatus().ordinal()]);
		this.messageLabel.setText(result.getMessage());
		this.plotButton.setVisible(query.hasPlots());
		this.plotButton.setEnabled(query.hasPlots());
		// The button UI paints the pushed look only when the model is both pressed and armed, so
		// both are set for the hovered row.
		this.plotButton.getModel().setPressed(index == this.hoveredIndex);
		this.plotButton.getModel().setArmed(index == this.hoveredIndex);
		// The same panel serves every row, so the layout is recomputed for the new texts and
		// button visibility before it is painted.
		this.revalidate();
		return this;
	}

}
