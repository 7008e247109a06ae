/*
 * Renders tree nodes. An element shows the value of the property named by its "#tree.label"
 * property, with the icon from "#tree.icon" when present. An error match shows its text in the
 * code font with no icon.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class ElementTreeCellRenderer  extends DefaultTreeCellRenderer {
	@SuppressWarnings("all")
	private String timedAutoIconName = "timedauto.svg";
	@SuppressWarnings("all")
	private String lscTemplateIconName = "lsctemplateicon.svg";
	/**
	 * 16 pixels times the font scale, for example 24 at a scale of 1.5.
	 */
	private final int iconSize = Math.round(16.0F * Main.mainOptions.fontScale);
	private Icon timedAutoIcon = SvgMultiResolutionImage.createSizedIcon(this.timedAutoIconName, this.iconSize, this.iconSize);
	private Icon lscTemplateIcon = new ImageIcon(ThemeManager.getIconUrl(this.lscTemplateIconName));
	private Font baseFont;

	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
		// Captured on the first call, before any setFont here changes it, so both branches start
		// from the renderer's original font.
		if(this.baseFont == null){
			this.baseFont = this.getFont();
		}

		if(value instanceof Element){
			this.setFont(this.baseFont);
			Element element;
			String pathstring = (element = (Element)value).getPropertyValue("#tree.label").toString();
			Object labelValue;
			String displayString = (labelValue = element.getPropertyValue(pathstring)).toString();
			// Passes "not the root" as leaf, so every element except the root gets the leaf icon
			// unless "#tree.icon" replaces it.
			super.getTreeCellRendererComponent(tree, displayString, selected, expanded, tree.getModel().getRoot() != value, row, hasFocus);
			Icon icon;
			if((icon = (Icon)element.getPropertyValue("#tree.icon")) != null){
				this.setIcon(icon);
			}
		} else if(value instanceof ErrorMatch){
			this.setFont(DocumentPrototype.codeFont.deriveFont((float)this.baseFont.getSize()));
			super.getTreeCellRendererComponent(tree, value.toString(), selected, expanded, leaf, row, hasFocus);
			this.setIcon((Icon)null);
		}

		return this;
	}
}
