/*
 * Exercises the Large Language Models dialog end to end against a local test LLM server, with the
 * preference nodes it touches kept and restored around the test. The dialog is opened through the
 * main window's settings action, and its rows are driven on the event thread. Message boxes are
 * answered automatically and their texts recorded. The test checks the reset prompt, the default
 * MCP rows, fetching the model list, the title checks, and what Save writes to the preferences and
 * to the chat dropdown.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.TalvitecApp.onEdt;

import com.talvitec.ai.LlmConfig;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/** Edit > Large Language Models: rows, fetching the models, title checks, saving. */
class LlmConfigDialogTest {
	/**
	 * Scans every window for a showing LlmConfigDialog and returns null when there is none, so it
	 * serves both to wait for the dialog to open and to check that Save closed it.
	 */
	static LlmConfigDialog dialog() {
		for (Window d : Window.getWindows())
			if (d instanceof LlmConfigDialog l && l.isShowing())
				return l;
		return null;
	}

	@Test
	void rowsAreCheckedAndSavedToThePreferencesAndTheChatDropdown() throws Exception {
		MainWindow w = TalvitecApp.start();
		String url = llm.LlmServer.start(0);
		String defaultModel = LlmConfigStore.getDefaultModelName();
		List<String> messages = new ArrayList<>();
		try (AutoCloseable a = TalvitecApp.keepPreferences("/com/talvitec/gui/defaultaimodel");
				AutoCloseable b = TalvitecApp.keepPreferences("/com/talvitec/gui/mcp")) {
			// The aimodels handle gets its own try so that it is closed before the finally block
			// below runs, and that block then reloads the chat dropdown from what the node holds
			// afterwards.
			try (AutoCloseable c = TalvitecApp.keepPreferences("/com/talvitec/gui/aimodels")) {
				// Queued rather than run and awaited, so the test thread is not held by the
				// action; waitFor then polls until the dialog is showing.
				EventQueue.invokeLater(() -> w.llmSettingsAction.actionPerformed(null));
				TalvitecApp.waitFor(10, () -> dialog() != null);
				LlmConfigDialog d = dialog();
				// The config dialog itself is left alone; any other dialog has its JOptionPane
				// message recorded and is answered with OK, because List.add returns true and lets
				// the && chain reach the click.
				TalvitecApp.answerDialogs(x -> x == d || messages.add((String) TalvitecApp.find(x, JOptionPane.class).getMessage()) && TalvitecApp.click("OK").apply(x));
				ModelEntryPanel first = onEdt(() -> {
					// Reset raises the first recorded prompt, which is answered OK and empties the
					// rows; each Add then creates an MCP row titled with its port, 8765 and then
					// 8766.
					TalvitecApp.button(d, "Reset").doClick();
					TalvitecApp.button(d, "Add").doClick();
					TalvitecApp.button(d, "Add").doClick();
					assertEquals(List.of("MCP server 8765", "MCP server 8766"), d.entries.stream().map(e -> e.titleField.getText()).toList());
					ModelEntryPanel row = d.entries.get(0);
					TalvitecApp.find(row, JComboBox.class).setSelectedItem(LlmProvider.OPENAI);
					ProviderPanel openAi = (ProviderPanel) row.providerPanels.get(LlmProvider.OPENAI);
					TalvitecApp.find(openAi, JComboBox.class).setSelectedItem(url);
					// The test server is picked as base URL with "none" as key, and Fetch then
					// loads the model list off the event thread.
					TalvitecApp.find(openAi, JPasswordField.class).setText("none");
					openAi.fetchButton.doClick();
					return row;
				});
				ProviderPanel openAi = (ProviderPanel) first.providerPanels.get(LlmProvider.OPENAI);
				// Polls up to 20 seconds until the single model served by the test server is in
				// the combo.
				TalvitecApp.waitFor(20, () -> openAi.modelCombo.getItemCount() == 1);
				onEdt(() -> {
					openAi.modelCombo.setSelectedItem(openAi.modelCombo.getItemAt(0));
					// Picking the model fills the row's title with its name, "echo".
					assertEquals("echo", first.titleField.getText());
					ModelEntryPanel second = d.entries.get(1);
					// Three saves in turn: a duplicate of "echo" is refused, a title of one space
					// counts as missing, and "Server" passes and closes the dialog.
					second.titleField.setText("echo");
					TalvitecApp.button(d, "Save").doClick();
					second.titleField.setText(" ");
					TalvitecApp.button(d, "Save").doClick();
					second.titleField.setText("Server");
					TalvitecApp.button(d, "Save").doClick();
				});
				assertEquals(List.of("Discard all changes and remove every model?", "Duplicate model title: echo", "Every model needs a title."), messages);
				assertEquals(null, dialog());
				List<LlmConfig> saved = LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels");
				// Chat providers are shown by model name and base URL, and the MCP row by its
				// port.
				assertEquals("[echo OPENAI echo " + url + ", Server MCP 8766]", saved.stream()
						.map(s -> s.displayName + " " + s.provider + (s.isChatProvider() ? " " + s.modelName + " " + s.baseUrl : " " + s.port)).toList().toString());
				// Both saved entries reach the chat panel's dropdown.
				assertEquals(2, onEdt(() -> TalvitecApp.find(w.assistantPanel, JComboBox.class).getItemCount()));
			} finally {
				TalvitecApp.answerDialogs(null);
				onEdt(() -> {
					if (dialog() != null)
						dialog().dispose();
					// Resets the chat panel from the restored preferences so later tests see the
					// old entries.
					w.assistantPanel.setConfigs(LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels"), defaultModel);
				});
			}
		}
	}
}
