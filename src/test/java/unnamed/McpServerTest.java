/*
 * Checks that an MCP entry set in the chat panel starts a local HTTP server that answers JSON-RPC
 * requests only with the bearer token. Through that server the test lists the tools and inserts a
 * query into a copy of the document. It also checks the quick guide's client configuration, and
 * that a port already in use leaves no server and a status message. The document and the stored
 * configs are restored afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TalvitecApp.onEdt;

import com.talvitec.ai.LlmConfig;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.QueryList;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** An MCP entry in the chat dropdown serves the model tools on localhost behind the token. */
class McpServerTest {
	/**
	 * POSTs the body and adds the bearer header only when a token is given, so null sends the
	 * request without Authorization.
	 */
	static HttpResponse<String> post(String url, String token, String body) throws Exception {
		HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body));
		if (token != null)
			r.header("Authorization", "Bearer " + token);
		return HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * An MCP entry carries no model, URL or key, only the port to listen on.
	 */
	static LlmConfig mcpEntry(int port) {
		return new LlmConfig("MCP", LlmConfig.Provider.MCP, "", "", "", port);
	}

	@Test
	void mcpEntryServesTheModelToolsToTokenHolders() throws Exception {
		MainWindow w = TalvitecApp.start();
		ChatPanel chat = w.assistantPanel;
		int port;
		// Binding port 0 gets a free loopback port; the socket closes at once so the MCP server
		// can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String defaultModel = LlmConfigStore.getDefaultModelName();
		Document original = onEdt(w::getDocument);
		try (AutoCloseable prefs = TalvitecApp.keepPreferences("/com/talvitec/gui/defaultaimodel");
				AutoCloseable token = TalvitecApp.keepPreferences("/com/talvitec/gui/mcp")) {
			try {
				// The client edits a copy of the document.
				AiToolsTest.editCopy(w);
				onEdt(() -> chat.setConfigs(List.of(mcpEntry(port)), "MCP"));
				String url = chat.mcpServer.getEndpointUrl();
				assertEquals(port, chat.mcpServer.getPort());
				String key = TokenStore.getOrCreateToken();
				// Without a token the request is refused with 401.
				assertEquals(401, post(url, null, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/list\"}").statusCode());
				String tools = post(url, key, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/list\"}").body();
				assertTrue(tools.contains("\"getTemplateList\"") && tools.contains("\"insertQuery\""), tools);
				QueryList queries = w.getDocument().getQueryList();
				int before = queries.size();
				// Passing the current size as index appends the query at the end, where the next
				// line reads it back.
				String call = post(url, key, "{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"tools/call\",\"params\":{\"name\":\"insertQuery\","
						+ "\"arguments\":{\"formula\":\"A[] not deadlock\",\"comment\":\"by MCP\",\"index\":" + before + "}}}").body();
				assertTrue(call.contains("Inserted query"), call);
				assertEquals("A[] not deadlock", onEdt(() -> queries.get(before).getFormula()));
				// The quick guide shows the client configuration for this endpoint.
				List<String> guide = new ArrayList<>();
				// The guide's texts are recorded and it is closed; it must show the masked token
				// in the header line and the endpoint URL.
				TalvitecApp.answerDialogs(d -> guide.add(TalvitecApp.texts(d)) && TalvitecApp.click("Close").apply(d));
				onEdt(() -> TalvitecApp.button(chat, "Quick guide").doClick());
				assertTrue(guide.get(0).contains("Authorization: Bearer " + TokenStore.maskToken(key)) && guide.get(0).contains(url), guide.get(0));
				// A port in use: the status reports it instead of listening.
				try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
					// The busy socket is still open here, so no server is kept and the panel
					// reports the port.
					onEdt(() -> chat.setConfigs(List.of(mcpEntry(busy.getLocalPort())), "MCP"));
					assertEquals(null, chat.mcpServer);
					assertTrue(TalvitecApp.texts(chat).contains("Port " + busy.getLocalPort() + " is already in use."));
				}
			} finally {
				TalvitecApp.answerDialogs(null);
				// Restores the original document and the chat entries from the stored configs.
				AiToolsTest.load(w, original);
				onEdt(() -> chat.setConfigs(LlmConfigStore.loadConfigs("/com/talvitec/gui/aimodels"), defaultModel));
			}
		}
	}
}
