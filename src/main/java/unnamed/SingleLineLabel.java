/*
 * Label for one-line text in the configured font family with ligatures on, keeping the default
 * size. Newlines become spaces, and a preferred width of 0 lets the surrounding layout decide the
 * width, so long text is cut off rather than widening the row.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

@SuppressWarnings("serial")
final class SingleLineLabel extends JLabel {
	public SingleLineLabel() {
		Font oldFont = this.getFont();
		Font newFont = new Font(Main.mainOptions.font_family, Font.PLAIN, oldFont.getSize());
		Map<TextAttribute, Object> fontAttributes = new HashMap<>(newFont.getAttributes());
		fontAttributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
		newFont = newFont.deriveFont(fontAttributes);
		this.setFont(newFont);
	}

	public final void setText(String text) {
		super.setText(text.replace('\n', ' '));
	}

	public final Dimension getPreferredSize() {
		Dimension size;
		(size = super.getPreferredSize()).width = 0;
		return size;
	}
}
