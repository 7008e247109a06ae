/*
 * Applies the preferences dialog's widget values to the shared main options, hides the dialog,
 * shows a restart notice when a change needs one, then disposes it. Values are compared with the
 * dialog's recorded initial indices or with the current options to decide whether a restart is
 * needed.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class OkAction extends AbstractAction {
	private PreferencesDialog dialog;

	OkAction(PreferencesDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

	@Override
  public final void actionPerformed(ActionEvent e) {
		final PreferencesDialog who = dialog;
		// Set by a change to language, font, theme, scale, editor mode, autocomplete or
		// output-token limit; the other fields apply without it.
		boolean restart = false;
		Main.mainOptions.jfreechart = who.prefJFreeChart.isSelected();
		Main.mainOptions.checkOverlaps = who.overlaps.isSelected();

		int sel = who.prefLanguage.getSelectedIndex();

		if (sel != who.initialLanguageIndex) {
			Main.mainOptions.language = Main.supportedLocales[sel].getLanguage();
			restart = true;
		}

		sel = who.prefFont.getSelectedIndex();
		// sel is -1 when the combo has no selection, for example while the font scan has not yet
		// filled it, so nothing is written.
		if (sel >= 0 && sel != who.initialFontIndex) {
			Main.mainOptions.font_family = who.prefFont.getItemAt(sel);
			restart = true;
		}

		sel = who.prefTheme.getSelectedIndex();
		if (sel >= 0 && sel != who.initialThemeIndex) {
			Main.mainOptions.themeName = ((LookAndFeelOption) who.prefTheme.getSelectedItem()).key;
			restart = true;
		}

		// commitEdit pushes typed spinner text into the model; on a parse error the previous model
		// value is read instead.
		try {
		    who.prefScale.commitEdit();
		} catch (ParseException ignore) {
		}
		final double val = (Double)who.prefScale.getValue();
		// Only a value strictly between 0.1 and 100 that differs by more than 0.01 counts: from
		// 1.0, a value of 1.005 is ignored while 1.1 is stored and triggers a restart.
		if (0.1f < val && val < 100 && Math.abs(val - Main.mainOptions.fontScale) > 0.01) {
			Main.mainOptions.fontScale = (float)val;
			restart = true;
		}


		if (Main.mainOptions.editorMode != who.prefEditorMode.getSelectedIndex()) {
			Main.mainOptions.editorMode = who.prefEditorMode.getSelectedIndex();
			restart = true;
		}

		if (Main.mainOptions.enabledAutocomplete != who.ulsEnableField.isSelected()) {
			Main.mainOptions.enabledAutocomplete = who.ulsEnableField.isSelected();
			restart = true;
		}

		Main.mainOptions.modelPrefix = who.modelPrefixField.getText();
		Main.mainOptions.modelSuffix = who.modelSuffixField.getText();
		Main.mainOptions.errorPrefix = who.errorPrefixField.getText();
		Main.mainOptions.errorSuffix = who.errorSuffixField.getText();

		// Save AI Assistant settings
		Main.mainOptions.llmPrompt = who.aiSystemPromptField.getText();

		try {
			who.aiChatMemorySizeField.commitEdit();
		} catch (ParseException ignore) {
		}
		int chatMemorySize = (int) who.aiChatMemorySizeField.getValue();
		if (chatMemorySize > 0) {
			Main.mainOptions.chatMemorySize = chatMemorySize;
		}

		try {
			who.aiMaxOutputTokensField.commitEdit();
		} catch (ParseException ignore) {
		}
		int maxOutputTokens = (int) who.aiMaxOutputTokensField.getValue();
		if (maxOutputTokens > 0 && maxOutputTokens != Main.mainOptions.llmMaxOutputTokens) {
			Main.mainOptions.llmMaxOutputTokens = maxOutputTokens;
			restart = true;
		}

		try {
			who.aiInputMaxRowsField.commitEdit();
		} catch (ParseException ignore) {
		}
		Main.mainOptions.aiInputMaxRows = (int) who.aiInputMaxRowsField.getValue();

		// Apply the options to the AI session, if there is an assistant panel
		if (who.mainWindow.assistantPanel != null) {
			// Pushes the new AI settings into the running assistant at once, so these need no
			// restart.
			who.mainWindow.assistantPanel.assistant.configure(EditorOptions.llmConfig());
		}

		who.setVisible(false);
		// The notice is modal and owned by the main window, so the dialog is disposed only after
		// it is dismissed.
		if (restart) {
			JOptionPane.showMessageDialog(
					who.getOwner(),
					who.bundle.getString("si_please_restart"),
					who.getTitle(),
					JOptionPane.INFORMATION_MESSAGE
			);
		}
		who.dispose();
	}
}
