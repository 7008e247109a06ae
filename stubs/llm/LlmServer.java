// Stand-in for a remote large language model: an OpenAI-compatible HTTP endpoint on this machine
// (GET /v1/models, non-streaming POST /v1/chat/completions) that answers from the request itself.
package llm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LlmServer {
	private static final Gson gson = new Gson();
	private static final Pattern call = Pattern.compile("/call\\s+(\\S+)\\s*(.*)", Pattern.DOTALL);
	private static final AtomicInteger calls = new AtomicInteger();

	/** Optional argument: the port (0 or none picks a free one). Prints the base URL. */
	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** Starts the server and returns its base URL, e.g. http://localhost:11435/v1. */
	public static String start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/models", ex -> send(ex, 200, Map.of("object", "list",
				"data", List.of(Map.of("id", "echo", "object", "model", "created", 0, "owned_by", "stand-in")))));
		server.createContext("/v1/chat/completions", ex -> {
			try {
				send(ex, 200, complete(JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).getAsJsonObject()));
			} catch (RuntimeException e) {
				send(ex, 400, Map.of("error", Map.of("message", String.valueOf(e), "type", "invalid_request_error")));
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/v1";
	}

	/**
	 * Unlike a real model, this reply echoes the last message's text; when that message is not a
	 * tool result and contains "/call name args" anywhere, it returns one tool call with the
	 * arguments passed on unchecked ("{}" if blank). The "stream" flag and sampling options are
	 * ignored.
	 */
	private static Map<String, Object> complete(JsonObject request) {
		JsonArray messages = request.getAsJsonArray("messages");
		JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
		Map<String, Object> message;
		String finish = "stop";
		String text = text(last.get("content"));
		Matcher m = call.matcher(text);
		if (!"tool".equals(last.get("role").getAsString()) && m.find()) {
			String arguments = m.group(2).isBlank() ? "{}" : m.group(2).trim();
			message = Map.of("role", "assistant", "tool_calls", List.of(Map.of("id", "call_" + calls.incrementAndGet(),
					"type", "function", "function", Map.of("name", m.group(1), "arguments", arguments))));
			finish = "tool_calls";
		} else {
			message = Map.of("role", "assistant", "content", text);
		}
		// Token usage is always zero here, whereas the real API reports actual counts.
		return Map.of("id", "chatcmpl-" + calls.incrementAndGet(), "object", "chat.completion",
				"created", System.currentTimeMillis() / 1000, "model", request.get("model").getAsString(),
				"choices", List.of(Map.of("index", 0, "message", message, "finish_reason", finish)),
				"usage", Map.of("prompt_tokens", 0, "completion_tokens", 0, "total_tokens", 0));
	}

	/** Content is a string or a list of parts; the text parts are joined. */
	private static String text(JsonElement content) {
		if (content == null || content.isJsonNull()) return "";
		if (content.isJsonPrimitive()) return content.getAsString();
		StringBuilder text = new StringBuilder();
		for (JsonElement part : content.getAsJsonArray()) {
			if (part.getAsJsonObject().has("text")) text.append(part.getAsJsonObject().get("text").getAsString());
		}
		return text.toString();
	}

	private static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
