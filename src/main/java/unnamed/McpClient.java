/*
 * Each constant pairs a menu label with an intro for the guide and builds the text a user pastes
 * to register the local server, putting the address and bearer token into that client's format.
 * usesCommand tells callers whether that text is a terminal command, which only CLAUDE_CODE gives,
 * or a configuration snippet.
 */
package unnamed;

/** The MCP clients the quick guide explains, each with its intro (HTML) and configuration text. */
enum McpClient {
	CLAUDE_DESKTOP("Claude Desktop", false,
			"Claude Desktop starts local servers only, so it reaches this one through the <b>mcp-remote</b> bridge (needs Node.js)."
			+ " Merge this into <i>claude_desktop_config.json</i> (Settings &gt; Developer &gt; Edit Config) and restart Claude Desktop."),
	CLAUDE_CODE("Claude Code", true,
			"Run this command in a terminal, then check the connection with <b>/mcp</b> in Claude Code."),
	VS_CODE("VS Code", false,
			"Put this into <i>.vscode/mcp.json</i> of your workspace (or the user <i>mcp.json</i>) and start the server from the file."),
	OTHER("Other client", false,
			"Point any MCP client that speaks <b>streamable HTTP</b> at this address and send the token as a bearer token.");

	private final String label;
	private final boolean command;
	private final String intro;

	McpClient(String label, boolean command, String intro) {
		this.label = label;
		this.command = command;
		this.intro = intro;
	}

	static McpClient[] all() {
		return values();
	}

	String getIntro() {
		// The html wrapper makes a Swing text component render the intro's markup.
		return "<html><body>" + intro + "</body></html>";
	}

	/** True when configFor gives a shell command rather than a configuration file. */
	boolean usesCommand() {
		return command;
	}

	/** The text to paste for the server at address, authorised with token. */
	String configFor(String address, String token) {
		// The switch names every constant and has no default, so a new constant without a case
		// does not compile.
		return switch (this) {
			// Launches mcp-remote through npx with the address and the Authorization header as
			// arguments, under a server named talvitec.
			case CLAUDE_DESKTOP -> "{\n  \"mcpServers\": {\n    \"talvitec\": {\n      \"command\": \"npx\",\n"
					+ "      \"args\": [\"mcp-remote\", \"" + address + "\", \"--header\", \"Authorization: Bearer " + token + "\"]\n    }\n  }\n}";
			case CLAUDE_CODE -> "claude mcp add --transport http talvitec " + address + " --header \"Authorization: Bearer " + token + "\"";
			case VS_CODE -> "{\n  \"servers\": {\n    \"talvitec\": {\n      \"type\": \"http\",\n      \"url\": \"" + address
					+ "\",\n      \"headers\": { \"Authorization\": \"Bearer " + token + "\" }\n    }\n  }\n}";
			case OTHER -> "URL: " + address + "\nHeader: Authorization: Bearer " + token;
		};
	}

	@Override
	public String toString() {
		return label;
	}
}
