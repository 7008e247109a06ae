package unnamed;

import static unnamed.TalvitecApp.onEdt;

import com.talvitec.ai.LlmConfig;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** A chat message through ChatPanel to an OpenAI entry pointed at the stand-in LLM endpoint. */
class AiChatTest {
	@Test
	void toolCallRunsOnTheDocumentAndTheReplyCarriesItsResult() throws Exception {
		MainWindow w = TalvitecApp.start();
		ChatPanel chat = w.assistantPanel;
		LlmConfig standIn = new LlmConfig("Stand-in", LlmConfig.Provider.OPENAI, "echo", llm.LlmServer.start(0), "none");
		String names = onEdt(() -> w.getDocument().getTemplateList().stream()
				.map(t -> (String) ((AbstractTemplate) t).getPropertyValue("name")).collect(Collectors.joining(", ")));
		String defaultModel = LlmConfigStore.getDefaultModelName();
		Document original = onEdt(w::getDocument);
		try (AutoCloseable prefs = TalvitecApp.keepPreferences("/com/talvitec/gui/defaultaimodel")) {
			try {
				// The chat edits a copy of the document.
				AiToolsTest.editCopy(w);
				onEdt(() -> {
					chat.setConfigs(List.of(standIn), "Stand-in");
					TalvitecApp.find(chat, JTextArea.class).setText("/call getTemplateList {}");
					TalvitecApp.button(chat, ">").doClick();
				});
				TalvitecApp.waitFor(30, () -> TalvitecApp.find(chat, JEditorPane.class).getText().contains("Template names: " + names)
						&& TalvitecApp.button(chat, ">").isEnabled());
				// An edit is followed by a check of the model, whose outcome is noted under the reply.
				onEdt(() -> {
					TalvitecApp.find(chat, JTextArea.class).setText("/call addTemplate {\"name\": \"Extra\"}");
					TalvitecApp.button(chat, ">").doClick();
				});
				TalvitecApp.waitFor(30, () -> TalvitecApp.find(chat, JEditorPane.class).getText().contains("The model compiles."));
			} finally {
				AiToolsTest.load(w, original);
				onEdt(() -> chat.setConfigs(LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels"), defaultModel));
			}
		}
	}
}
