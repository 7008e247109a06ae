/*
 * Builds the license entry form: a key field and a binding-period field, each capped in length,
 * stacked vertically under a bold notice and a clickable link label. The period field is prefilled
 * from stored settings. A FocusOnAddListener gives keyboard focus to focusTarget, the key field by
 * default, once the panel is shown. getTitle and getSuccessMessage supply fixed dialog text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class LicensePanel extends JPanel
{

	final JTextField keyField = new JTextField();
	/**
	 * Prefilled from the stored lease_duration setting, with 72 hours when it is absent; the cast
	 * expects a String value.
	 */
	final JTextField durationField = new JTextField((String) BrowserUtil.readSettings().getOrDefault("lease_duration","72"));
	/**
	 * Read by FocusOnAddListener at the moment focus is requested, so pointing it at another
	 * component changes which field gets focus.
	 */
	JComponent focusTarget = keyField;
	private FocusOnAddListener focusListener = new FocusOnAddListener(this);

	public static String getTitle(){
		return "License installation";
	}

	public static String getSuccessMessage(){
		return "The lease has been successfully installed.\nThank You!";
	}


	public LicensePanel(){
		final LicensePanel panel = this;
		final LengthLimitFilter filter = new LengthLimitFilter();
		// One filter serves both fields since it keeps no per-field state, only the fixed cap.
		filter.applyLimit(panel.keyField);
		filter.applyLimit(panel.durationField);
		// Five columns set only the preferred width; the filter still accepts up to 39 characters.
		panel.keyField.setColumns(5);
		panel.durationField.setColumns(5);
		// Registered once here; each later add of the panel to a shown hierarchy triggers the
		// focus request.
		panel.addAncestorListener(panel.focusListener);

		final String link = "https://licensing.vendor.example/register.html";

		JLabel title = new JLabel("Please enable network device(s) before proceeding.");
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		title.setToolTipText("License installation and binding requires Internet access.");
		add(title);

		{
    		JLabel info = new JLabel("License key:");
    		info.setToolTipText("<html>Click to apply for a license key at <b>" + link + "<b></html>");
    		HashMap<TextAttribute, Object> attributes = new HashMap<>();
    		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    		// The key field's font with underline added, plus blue text and a hand cursor, makes
    		// the label look like a link; LicenseLinkListener opens the link on click.
    		info.setFont(keyField.getFont().deriveFont(attributes));
    		info.setForeground(Color.blue);
    		info.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    		info.addMouseListener(new LicenseLinkListener(link));
    		add(info);
		}

		panel.keyField.setToolTipText(
				"<html>You should have received an email from <b>vendor.example</b> with the license information.<br>"
				+ "If not, please use the link above to apply.<br>Alternatively, please check <b>product.example</b></html>");
		add(panel.keyField);

		{
    		JLabel info = new JLabel("Preferred license-device binding period in hours:");
    		info.setToolTipText(
    				"<html>The number of hours the license is assigned to this computer for offline work.<br>"
    				+ "The binding is renewed online automatically after the period is over.</html>");
    		add(info);
    		add(panel.durationField);
		}

		panel.durationField.setToolTipText(
				"<html>When the binding period is over, you have two options:<br>"
				+ "a) continue using TALVITEC and the binding is renewed online automatically, or<br>"
				+ "b) install and rebind your license key on a different computer.</html>");

		// BoxLayout on the Y axis stacks the children in the order they were added above.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	}

}
