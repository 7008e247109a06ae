package com.talvitec.ai;

import com.talvitec.gui.Main;

import dev.langchain4j.model.anthropic.AnthropicChatModel;
import dev.langchain4j.model.anthropic.AnthropicChatModelName;
import dev.langchain4j.model.anthropic.AnthropicModelCatalog;
import dev.langchain4j.model.catalog.ModelCatalog;
import dev.langchain4j.model.catalog.ModelDescription;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.mistralai.MistralAiChatModel;
import dev.langchain4j.model.mistralai.MistralAiChatModelName;
import dev.langchain4j.model.mistralai.MistralAiModelCatalog;
import dev.langchain4j.model.openai.OpenAiChatModel;
import dev.langchain4j.model.openai.OpenAiChatModelName;
import dev.langchain4j.model.openai.OpenAiModelCatalog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Configuration for a single AI provider entry inside the chat dialog.
 */
public final class LlmConfig {

	/**
	 * MCP is the only provider that is not a chat model: createChatModel throws for it and both
	 * model listings return an empty list.
	 */
	public enum Provider {
		MISTRAL,
		OPENAI,  // OpenAI or OpenAI-compatible endpoints
		ANTHROPIC, // Claude
		MCP  // generic Model Context Protocol endpoint
	}

	/**
	 * Shared by every chat model built here, so one slow reply may block for up to five minutes
	 * before failing.
	 */
	private static final Duration timeout = Duration.ofMinutes(5);
	public final String displayName;
	public final Provider provider;
	public final String modelName;
	public final String baseUrl; // empty = provider default endpoint
	public final String apiKey;
	public final int port;

	/**
	 * Defaults the port to 8765.
	 */
	public LlmConfig(String displayName, Provider provider, String modelName, String baseUrl, String apiKey) {
		this(displayName, provider, modelName, baseUrl, apiKey, 8765);
	}

	public LlmConfig(String displayName, Provider provider, String modelName, String baseUrl, String apiKey, int port) {
		this.displayName = displayName;
		this.provider = provider;
		this.modelName = modelName;
		// Null base URL and key become empty strings, so later code can call isBlank without null
		// checks.
		this.baseUrl = baseUrl == null ? "" : baseUrl;
		this.apiKey = apiKey == null ? "" : apiKey;
		this.port = port;
	}

	/**
	 * Check this before createChatModel, which throws for MCP.
	 */
	public boolean isChatProvider() {
		return provider != Provider.MCP;
	}

	/**
	 * Creates a configured instance of LangChain4j's ChatModel.
	 */
	public ChatModel createChatModel() {
		return switch (provider) {
			case MISTRAL -> MistralAiChatModel.builder().apiKey(apiKey).modelName(modelName).maxTokens(getMaxOutputTokens()).timeout(timeout).build();

			case OPENAI -> {
				var assistantBuilder = OpenAiChatModel.builder().apiKey(apiKey).modelName(modelName).timeout(timeout);
				// Native OpenAI receives the output limit as maxCompletionTokens; any endpoint
				// with a base URL receives it as maxTokens.
				if (baseUrl.isBlank()) {
					// Native OpenAI.
					assistantBuilder.maxCompletionTokens(getMaxOutputTokens());
				} else {
					// OpenAI-compatible endpoint.
					assistantBuilder.baseUrl(baseUrl).maxTokens(getMaxOutputTokens());
				}
				yield assistantBuilder.build();
			}
			case ANTHROPIC -> AnthropicChatModel.builder().apiKey(apiKey).modelName(modelName).maxTokens(getMaxOutputTokens()).timeout(timeout).build();
			case MCP -> throw new RuntimeException("The MCP entry serves tools to an external client; it is not a chat model");
			// Reached only if a provider is added to the enum without a case here.
			default -> throw new RuntimeException("Unsupported AI provider: " + provider);
		};
	}

	/**
	 * Falls back to 16384 when the main options are not loaded yet or hold zero or a negative
	 * value.
	 */
	private static int getMaxOutputTokens() {
		if (Main.mainOptions != null && Main.mainOptions.llmMaxOutputTokens > 0) {
			return Main.mainOptions.llmMaxOutputTokens;
		}
		return 16384;
	}

	/**
	 * Lists the model names known to the provider's LangChain4j model name enum.
	 */
	public static List<String> listModelNames(Provider provider) {
		List<String> models = new ArrayList<>();
		switch (provider) {
			case MISTRAL -> {
				// Appending every single entry from MistralAiChatModelName
				for (MistralAiChatModelName m : MistralAiChatModelName.values()) {
					models.add(m.toString());
				}
			}
			case OPENAI -> {
				// Appending every single entry from OpenAiChatModelName
				for (OpenAiChatModelName m : OpenAiChatModelName.values()) {
					models.add(m.toString());
				}
			}
			case ANTHROPIC -> {
				// Appending every single entry from AnthropicChatModelName
				for (AnthropicChatModelName m : AnthropicChatModelName.values()) {
					models.add(m.toString());
				}
			}
			default -> {
				// MCP or unknown — provider-side tools, no LLM models
			}
		}
		return models;
	}

	/**
	 * Catalog lookups give up after 15 seconds, much sooner than the chat timeout.
	 */
	private static final Duration catalogTimeout = Duration.ofSeconds(15);

	/**
	 * Matched as lowercase substrings anywhere in the name, so a name such as
	 * "text-embedding-3-small" is dropped because it contains "embed".
	 */
	private static final List<String> excludedKeywords = List.of(
			"embed",
			"moderation",
			"whisper",
			"tts",
			"transcribe", // Audio specific
			"dall-e",
			"image",
			"audio",
			"realtime",
			"ocr" // Media specific
			);

	/**
	 * Queries the provider's models endpoint and returns only entries suitable
	 * as an interactive chat model (embeddings, moderation, audio and image
	 * models are filtered out). Returns an empty list for providers without a
	 * model catalog (MCP).
	 *
	 * @param provider provider to query
	 * @param baseUrl  provider base URL, empty/null for defaults
	 * @param apiKey   API key used to authenticate the request
	 * @return list of model IDs, newest first, then by name
	 */
	public static List<String> listRemoteModels(Provider provider, String baseUrl, String apiKey) {
		ModelCatalog catalog = switch (provider) {
			case MISTRAL -> MistralAiModelCatalog.builder().apiKey(apiKey).timeout(catalogTimeout).build();

			case OPENAI -> {
				var assistantBuilder = OpenAiModelCatalog.builder().apiKey(apiKey).connectTimeout(catalogTimeout).readTimeout(catalogTimeout);
				// Unlike the field, this parameter may be null, so it is checked here.
				if (baseUrl != null && !baseUrl.isBlank()) {
					assistantBuilder.baseUrl(baseUrl);
				}
				yield assistantBuilder.build();
			}

			case ANTHROPIC -> AnthropicModelCatalog.builder().apiKey(apiKey).timeout(catalogTimeout).build();

			default -> {
				// MCP or unknown — provider-side tools, no LLM models
				yield null;
			}
		};

		if (catalog == null) {
			return List.of();
		}

		// Newest first; models without a creation time go last, and ties are ordered by name.
		// Filtering comes after sorting, and distinct keeps the first, that is newest, entry of a
		// repeated name.
		return catalog.listModels().stream().sorted(Comparator.comparing(ModelDescription::createdAt, Comparator.nullsLast(Comparator.reverseOrder())).thenComparing(ModelDescription::name)).map(ModelDescription::name).filter(LlmConfig::isChatModelName).distinct().toList();
	}

	private static boolean isChatModelName(String modelName) {
		// Locale.ROOT keeps lowercasing independent of the user's locale, so keyword matching
		// behaves the same everywhere.
		String lower = modelName.toLowerCase(Locale.ROOT);

		return excludedKeywords.stream().noneMatch(lower::contains);
	}

	@Override
	public String toString() {
		// Lists and combo boxes that render entries with toString show the display name.
		return displayName;
	}

}
