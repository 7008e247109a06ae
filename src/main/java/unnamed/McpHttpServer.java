package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dev.langchain4j.community.mcp.server.McpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The MCP endpoint for outside clients: JSON-RPC posted to /mcp on this computer only, with the
 * token as bearer. Requests run through the McpServer on the assistant's queue, one at a time.
 */
final class McpHttpServer {
	private final McpServer mcp;
	private final ToolGate queue;
	private final String token;
	private HttpServer server;
	private ExecutorService executor;
	/** Null until a client has called. */
	volatile Caller lastCaller;
	private volatile String clientName = "unknown client";

	McpHttpServer(McpServer mcp, ToolGate queue, String token) {
		this.mcp = mcp;
		this.queue = queue;
		this.token = token;
	}

	/** Throws a BindException when the port is in use; port 0 picks a free one. */
	void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mcp", this::handle);
		server.setExecutor(executor = Executors.newVirtualThreadPerTaskExecutor());
		server.start();
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	String getEndpointUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + "/mcp";
	}

	void stop() {
		server.stop(0);
		executor.shutdown();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
				ex.sendResponseHeaders(401, -1);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Allow", "POST");
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			noteCaller(body);
			String reply = queue.execute(() -> mcp.handle(body));
			if (reply == null) {
				ex.sendResponseHeaders(202, -1);
				return;
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	/** Takes the client's name from its initialize request. */
	private void noteCaller(String body) {
		try {
			JsonObject request = JsonParser.parseString(body).getAsJsonObject();
			JsonElement name = request.getAsJsonObject("params").getAsJsonObject("clientInfo").get("name");
			if ("initialize".equals(request.get("method").getAsString())) clientName = name.getAsString();
		} catch (RuntimeException ignored) {
			// not an initialize request
		}
		lastCaller = new Caller(clientName, Instant.now());
	}
}
