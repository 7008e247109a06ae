package unnamed;

import com.talvitec.ai.LlmConfig;

/**
 * The AI model chosen in the assistant panel, as the panel stores it in the preferences.
 */
final class EditorOptions {
	/**
	 * The stored chat model, or null when the choice is not a chat model (the assistant is then
	 * left without one, as the panel does).
	 */
	static LlmConfig llmConfig() {
		String name = LlmConfigStore.getDefaultModelName();
		for (LlmConfig config : LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels")) {
			if (config.displayName.equals(name)) {
				return config.isChatProvider() ? config : null;
			}
		}
		return null;
	}
}
