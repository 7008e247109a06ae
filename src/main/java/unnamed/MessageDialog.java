package unnamed;

import com.talvitec.gui.Main;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The names listed here match the public fields below; the constructor uses those fields right
 * after loading the layout.
 */
@TypeAliases(names = { "descriptionPanel", "descriptionField", "messageField", "iconLabel", "detailsButton","copyButton", "copyAction","closeButton"})
public final class MessageDialog extends JDialog {
	public JScrollPane descriptionPanel;
	public JTextArea descriptionField;
	public JEditorPane messageField;
	public JLabel iconLabel;
	public JButton copyButton, detailsButton, closeButton;
	String message;

	// Created before the constructor body runs; the actions only read dialog fields when they are
	// triggered.
	public AbstractAction
			closeAction = new CloseAction(this),
			moreDetailsAction = new MoreDetailsAction(this),
            copyAction = new CopyMessageAction(this);

	// messageType must be the error, information or warning type, or an IllegalArgumentException
	// is thrown.
	public MessageDialog(MainWindow owner, String title, String message, String details, int messageType){
		this(owner, title, message, details, iconFor(messageType));
	}

	//convert from the JOptionPane.ERROR_MESSAGE,etc. message types, to an icon
	private static Icon iconFor(int messageType){
		Icon icon;
		switch (messageType){
			case JOptionPane.ERROR_MESSAGE: icon = UIManager.getIcon("OptionPane.errorIcon"); break;
			case JOptionPane.INFORMATION_MESSAGE: icon = UIManager.getIcon("OptionPane.informationIcon"); break;
			case JOptionPane.WARNING_MESSAGE: icon = UIManager.getIcon("OptionPane.warningIcon"); break;
			default: throw new IllegalArgumentException();
		}
		return icon;
	}

	private MessageDialog(MainWindow owner, String title, String message, String details, Icon icon){
		super(owner, title, true);

		// Must come first, because it fills the component fields used below.
		new SwixmlEngine(this).load("xml/MessageDialog.xml",this);

		// The base size of 450x80 grows with the font scale; for example, a scale of 1.5 gives
		// 675x120.
		this.setMinimumSize(new Dimension(Math.round(450 * Main.mainOptions.fontScale), Math.round(80 * Main.mainOptions.fontScale)));

		// Use HTML in message field to allow linebreaks.
		// Use the default font from UIManager and make background transparent.
		messageField.setBackground(this.getBackground());
		messageField.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		messageField.setFont(UIManager.getFont("Label.font"));

		// Description uses the text field font with its own size and style
		Font descriptionFieldOrigFont = descriptionField.getFont();
		Font textFieldFont = UIManager.getFont("TextField.font").deriveFont(descriptionFieldOrigFont.getStyle(), descriptionFieldOrigFont.getSize2D());
		descriptionField.setFont(textFieldFont);

		iconLabel.setIcon(icon);

		this.message = message;

		// Shorten long messages. The tooltip will have the full message in case it's needed.
		// Human readable limit is 150 visible characters. So ignore html tag characters when counting length.
		int splitLimit = 150;
		// Lines are split on a newline or an HTML <br> tag.
		String[] lines = message.split("\n|<br>");
		// The message is shortened only when some line exceeds 150 visible characters and the
		// whole text exceeds 150 raw characters.
		if (!Arrays.stream(lines).noneMatch(l -> visibleLength(l,l.length()) > splitLimit) && message.length() > splitLimit){
			// This is the cut index that covers 150 visible characters, so tag characters never
			// count toward the limit.
			int visibleLength = visibleLength(message, splitLimit);
			if (message.length() > visibleLength){
				// show less than 150 characters on line, and a tooltip with the entire message.
				messageField.setToolTipText(message);
				// The full text stays in this.message, which the Details action restores.
				message =  message.substring(0, visibleLength).trim() + "..";
			} //else message.length() < visible length, so the message is short
		}

		messageField.setContentType("text/html");
		messageField.setText(message.trim()); // trim whitespace at start and end.

		// Null or empty details leave the details button and field untouched.
		if (details != null && !details.isEmpty()){
			detailsButton.setVisible(true);
			descriptionField.setText(details);
			descriptionField.addMouseListener(new SelectAllOnClickListener(this));
		}

		pack();
		// Centres the dialog on the owner, so the owner must not be null.
		setLocation((int)(owner.getBounds().getCenterX() - this.getWidth() / 2), (int)(owner.getBounds().getCenterY() - this.getHeight()/2));
		closeButton.grabFocus();
	}

	// Length of the text needed to hold the given number of characters that are NOT html tags
	private static int visibleLength(String text, int length){
		Pattern pattern = Pattern.compile("<.*?>");
		Matcher matcher = pattern.matcher(text).region(0, length);
		while (matcher.find()){
			length = Math.min(length + (matcher.end() - matcher.start()), text.length());
			// Each tag found extends the end by its own length, capped at the text length, and the
			// search resumes after that tag.
			matcher = pattern.matcher(text).region(matcher.end(), length);
		}
		return length;
	}
}
