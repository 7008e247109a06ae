// Stand-in for the library class dev.langchain4j.community.mcp.server.McpServer
// (langchain4j-community-mcp-server, not served here): answers MCP JSON-RPC requests over the @Tool methods.
package dev.langchain4j.community.mcp.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.langchain4j.agent.tool.Tool;
import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.agent.tool.ToolSpecification;
import dev.langchain4j.agent.tool.ToolSpecifications;
import dev.langchain4j.internal.JsonSchemaElementUtils;
import dev.langchain4j.invocation.InvocationContext;
import dev.langchain4j.mcp.protocol.McpImplementation;
import dev.langchain4j.service.tool.DefaultToolExecutor;
import dev.langchain4j.service.tool.ToolExecutionResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class McpServer {
	private static final Gson gson = new Gson();
	private final McpImplementation serverInfo;
	private final List<Map<String, Object>> tools = new ArrayList<>();
	private final Map<String, DefaultToolExecutor> executors = new LinkedHashMap<>();

	public McpServer(List<Object> toolObjects, McpImplementation serverInfo) {
		this.serverInfo = serverInfo;
		for (Object object : toolObjects) {
			for (Method method : object.getClass().getDeclaredMethods()) {
				if (!method.isAnnotationPresent(Tool.class)) continue;
				ToolSpecification spec = ToolSpecifications.toolSpecificationFrom(method);
				Map<String, Object> tool = new LinkedHashMap<>();
				tool.put("name", spec.name());
				tool.put("description", spec.description());
				tool.put("inputSchema", spec.parameters() == null ? Map.of("type", "object", "properties", Map.of())
						: JsonSchemaElementUtils.toMap(spec.parameters()));
				tools.add(tool);
				executors.put(spec.name(), new DefaultToolExecutor(object, method));
			}
		}
	}

	/** Answers one JSON-RPC message; null for a notification, which gets no answer. */
	public String handle(String message) {
		JsonObject request;
		try {
			request = JsonParser.parseString(message).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply(null, null, -32700, "Parse error");
		}
		JsonElement id = request.get("id");
		if (id == null) return null;
		String method = request.has("method") ? request.get("method").getAsString() : "";
		JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
		return switch (method) {
			case "initialize" -> {
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("protocolVersion", params.has("protocolVersion") ? params.get("protocolVersion").getAsString() : "2025-06-18");
				result.put("capabilities", Map.of("tools", Map.of()));
				result.put("serverInfo", serverInfo);
				yield reply(id, result, 0, null);
			}
			case "ping" -> reply(id, Map.of(), 0, null);
			case "tools/list" -> reply(id, Map.of("tools", tools), 0, null);
			case "tools/call" -> {
				String name = params.has("name") ? params.get("name").getAsString() : "";
				DefaultToolExecutor executor = executors.get(name);
				if (executor == null) yield reply(id, null, -32602, "Unknown tool: " + name);
				String text;
				boolean error = true;
				try {
					ToolExecutionResult result = executor.executeWithContext(ToolExecutionRequest.builder().id(id.toString()).name(name)
							.arguments(params.has("arguments") ? params.get("arguments").toString() : "{}").build(), InvocationContext.builder().build());
					text = result.resultText();
					error = result.isError();
				} catch (RuntimeException e) {
					text = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				yield reply(id, Map.of("content", List.of(Map.of("type", "text", "text", String.valueOf(text))), "isError", error), 0, null);
			}
			default -> reply(id, null, -32601, "Method not found: " + method);
		};
	}

	private static String reply(JsonElement id, Object result, int code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("jsonrpc", "2.0");
		answer.add("id", id);
		if (message == null) answer.add("result", gson.toJsonTree(result));
		else answer.add("error", gson.toJsonTree(Map.of("code", code, "message", message)));
		return gson.toJson(answer);
	}
}
