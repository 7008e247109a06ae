/*
 * Builds the modal preferences dialog: a layout load fills the widget fields, the constructor
 * gives each widget its model, and loadOptions copies the current options in and records the
 * starting indices. The font list is filled later by a background scan whose result is handed back
 * to the event thread. OkAction reads these fields and indices to apply changes, while
 * CancelAction only disposes the dialog.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.DocumentPrototype;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

@TypeAliases(names = {"overlaps", "prefLanguage", "prefFont", "prefTheme", "prefScale", "okTextButton", "cancelTextButton", "prefEditorMode", "prefJFreeChart", "ulsEnableField", "modelPrefixField", "modelSuffixField", "errorPrefixField", "errorSuffixField", "aiSystemPromptField", "aiChatMemorySizeField", "aiMaxOutputTokensField", "aiInputMaxRowsField"})
public final class PreferencesDialog extends JDialog {
	// Widgets are package-private for OkAction and are never assigned in this class, so they
	// depend on the layout load in the constructor.
	JCheckBox overlaps;
	JCheckBox prefJFreeChart;
	JComboBox<String> prefLanguage;
	JComboBox<String> prefFont;
	JComboBox<LookAndFeelOption> prefTheme;
	JComboBox<String> prefEditorMode;
	JSpinner prefScale;
	private JButton okTextButton;
	private JButton cancelTextButton;

	JCheckBox ulsEnableField;
	JTextField modelPrefixField;
	JTextField modelSuffixField;
	JTextField errorPrefixField;
	JTextField errorSuffixField;

	// AI Assistant settings
	JTextArea  aiSystemPromptField;
	JSpinner   aiChatMemorySizeField;
	JSpinner   aiMaxOutputTokensField;
	JSpinner   aiInputMaxRowsField;

	final ResourceBundle bundle;
	// Selections at open time; OkAction treats any different final selection as a change that
	// needs a restart. Each stays 0 when nothing matches.
	int initialLanguageIndex = 0;
	int initialFontIndex = 0;
	int initialThemeIndex = 0;

	public final Action okAction = new OkAction(this, "ok");
	public final Action cancelAction = new CancelAction(this, "cancel");

	// Scan result shared by every dialog and guarded by fontLock, so it is computed on the first
	// call and reused after, even with concurrent dialogs.
	private static String[] monospaceFonts = null;
	private static Object fontLock = new Object();

	// A family is kept only if its 16-point plain font shows six accented letters and gives 'i'
	// and 'M' equal widths, a quick monospace test.
	private static String[] listMonospaceFonts() {
		synchronized (fontLock) {
			if (monospaceFonts == null) {
				ArrayList<String> fonts = new ArrayList<String>();
				GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
				// The off-screen image exists only to obtain a Graphics2D for font metrics.
				Graphics2D util = env.createGraphics(new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB_PRE));
				for (String f : env.getAvailableFontFamilyNames()) {
					// check that it contains common characters
					Font font = new Font(f, 0, 16);
					if (!font.canDisplay('\u00e5') || !font.canDisplay('\u00e6')
					    || !font.canDisplay('\u0105') || !font.canDisplay('\u0117')
					    || !font.canDisplay('\u012f') || !font.canDisplay('\u0161'))
						continue;
					// check that it is monospace
					if (!font.canDisplay('i') || !font.canDisplay('M'))
						continue;
					FontMetrics metrics = util.getFontMetrics(font);
					if (metrics.charWidth('i') != metrics.charWidth('M'))
						continue;
					// ok then it is fit for the list
					fonts.add(f);
				}
				util.dispose();
				monospaceFonts = fonts.toArray(new String[fonts.size()]);
			}
		}
		return monospaceFonts;
	}

	// Must run after the constructor sets the models, since it selects indices and values within
	// them.
	public final void loadOptions() {
		prefJFreeChart.setSelected(  Main.mainOptions.jfreechart);
		overlaps.setSelected(        Main.mainOptions.checkOverlaps);

		Locale current = Locale.getDefault();
		// Index 0 is tested after the loop, so it wins if the list repeats the locale.
		for (int i = 1; i < Main.supportedLocales.length; ++i) {
			if (current.equals(Main.supportedLocales[i])) {
				initialLanguageIndex = i;
				break;
			}
		}
		if(current.equals(Main.supportedLocales[0]))
			initialLanguageIndex = 0;

		prefLanguage.setSelectedIndex(initialLanguageIndex);

		for (int i=0; i < Main.themes.length; ++i) {
			if (Main.mainOptions.themeName.equals(Main.themes[i].key)) {
				initialThemeIndex = i;
				break;
			}
		}
		prefTheme.setSelectedIndex(initialThemeIndex);
		// As for the theme; the font list stays empty until the background scan fills it.
		for (int i = 0; i < prefFont.getItemCount(); ++i)
			if (Main.mainOptions.font_family.equals(prefFont.getItemAt(i)))
				initialFontIndex = i;
		// Without this guard, selecting index 0 in the still-empty list would throw
		// IllegalArgumentException; the loop above keeps the last match.
		if (prefFont.getItemCount() > 0)
			prefFont.setSelectedIndex(initialFontIndex);
		prefScale.setValue((double) Main.mainOptions.fontScale);
		prefEditorMode.setSelectedIndex( Main.mainOptions.editorMode );
		ulsEnableField.setSelected(      Main.mainOptions.enabledAutocomplete );
		modelPrefixField.setText(        Main.mainOptions.modelPrefix );
		modelSuffixField.setText(        Main.mainOptions.modelSuffix );
		errorPrefixField.setText(        Main.mainOptions.errorPrefix );
		errorSuffixField.setText(        Main.mainOptions.errorSuffix );
		aiSystemPromptField.setText(  Main.mainOptions.llmPrompt);
		aiSystemPromptField.setCaretPosition(0);

		aiChatMemorySizeField.setValue(Main.mainOptions.chatMemorySize);

		aiMaxOutputTokensField.setValue(Main.mainOptions.llmMaxOutputTokens);

		aiInputMaxRowsField.setValue(Main.mainOptions.aiInputMaxRows);
	}

	MainWindow mainWindow;

	public PreferencesDialog(MainWindow mainframe, ResourceBundle bundle) {
		super(mainframe, bundle.getString("si_mb_edit_preferences"), true);
		this.mainWindow = mainframe;
		this.bundle = bundle;
		SwixmlEngine what = new SwixmlEngine(this);
		// The lines below use the widget fields without assigning them, so they rely on this load
		// to fill them.
		what.load("xml/Preferences.xml", this);

		String[] menustr = new String[Main.supportedLocales.length];
		// show default language as default
		menustr[0] = Main.supportedLocales[0].getDisplayLanguage(Main.supportedLocales[0])+" [default]";
		//  show the rest of languages in that language
		for (int i = 1; i < menustr.length; ++i) {
			// Each language is named in its own locale, so a German entry reads "Deutsch"; only
			// entry 0 carries the default tag.
			menustr[i] = Main.supportedLocales[i].getDisplayLanguage(Main.supportedLocales[i]);
		}
		prefLanguage.setModel( new DefaultComboBoxModel<String>(menustr));
		final String fontFamily = Main.mainOptions.font_family;
		// The wait cursor marks the list as unfilled until the event-thread task below restores
		// it.
		prefFont.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new Thread(() -> {
			String[] fonts;
			if ((fonts = listMonospaceFonts()) != null) {
				// Index of the configured family in the scan, or -1 when absent, which leaves the
				// selection as the new model sets it.
				final int fontIndex = IntStream.range(0, fonts.length)
				    .filter(i -> fontFamily.equals(fonts[i]))
				    .findFirst().orElse(-1);
				// Models change only on the event thread; updating initialFontIndex here keeps
				// OkAction from taking the preset font as a change.
				SwingUtilities.invokeLater(() -> {
					prefFont.setModel(new DefaultComboBoxModel<>(fonts));
					if (fontIndex >= 0) {
						initialFontIndex = fontIndex;
						prefFont.setSelectedIndex(initialFontIndex);
					}
					prefFont.setCursor(Cursor.getDefaultCursor());
					pack();
					doLayout();
				});
			}
		}, "collect system's monospace fonts").start();

		prefTheme.setModel(new DefaultComboBoxModel<LookAndFeelOption>(Main.themes));
		// OkAction casts the scale value to Double, which this double-typed model supplies; the
		// range is 1.0 to 10.0 in steps of 0.1.
		prefScale.setModel(new SpinnerNumberModel((double)Main.mainOptions.fontScale, 1.0, 10.0, 0.1));
		prefEditorMode.setModel(new DefaultComboBoxModel<String>(new String[] { "Default", "Advanced" }));
		aiChatMemorySizeField.setModel(new SpinnerNumberModel(Main.mainOptions.chatMemorySize, 1, 10_000, 1));
		aiMaxOutputTokensField.setModel(new SpinnerNumberModel(Main.mainOptions.llmMaxOutputTokens, 1024, 1_000_000, 1024));
		// The "#" pattern shows counts without grouping, for example 1048576 rather than
		// 1,048,576.
		aiMaxOutputTokensField.setEditor(new JSpinner.NumberEditor(aiMaxOutputTokensField, "#"));
		aiInputMaxRowsField.setModel(new SpinnerNumberModel(Main.mainOptions.aiInputMaxRows, 1, 10, 1));
		final Font codeFont = DocumentPrototype.codeFontScaled;
		modelPrefixField.setFont(codeFont);
		modelSuffixField.setFont(codeFont);
		errorPrefixField.setFont(codeFont);
		errorSuffixField.setFont(codeFont);

		aiSystemPromptField.setFont(codeFont);

		loadOptions();
		pack();
		setLocationRelativeTo(mainframe);
		// Keeps the user from shrinking the dialog below its packed size.
		setMinimumSize(getSize());
	}
}
