package unnamed;

import com.talvitec.ai.LlmConfig;

/**
 * The model types offered in the LLM dialog: an {@link LlmConfig.Provider} with its display name
 * and the defaults of a new entry. An empty base URL means the provider's own endpoint.
 */
enum LlmProvider {
	OPENAI(LlmConfig.Provider.OPENAI, "OpenAI", "gpt-4o-mini"),
	ANTHROPIC(LlmConfig.Provider.ANTHROPIC, "Anthropic", "claude-sonnet-4-5-20250929"),
	MISTRAL(LlmConfig.Provider.MISTRAL, "Mistral AI", "mistral-small-latest"),
	MCP(LlmConfig.Provider.MCP, "MCP server", "");

	final LlmConfig.Provider apiProvider;
	final String label;
	final String defaultModel;
	final String defaultBaseUrl = "";
	final String defaultTitle;

	LlmProvider(LlmConfig.Provider apiProvider, String label, String defaultModel) {
		this.apiProvider = apiProvider;
		this.label = label;
		this.defaultModel = defaultModel;
		this.defaultTitle = label;
	}

	static LlmProvider[] selectable() {
		return values();
	}

	static LlmProvider fromProvider(LlmConfig.Provider provider) {
		for (LlmProvider p : values()) {
			if (p.apiProvider == provider) return p;
		}
		throw new IllegalArgumentException("Unknown provider: " + provider);
	}

	@Override
	public String toString() {
		return label;
	}
}
