package unnamed;

import java.time.Instant;

/** The last client that called an MCP server, by the name it gave at initialize, and when. */
final class Caller {
	final String name;
	final Instant time;

	Caller(String name, Instant time) {
		this.name = name;
		this.time = time;
	}
}
