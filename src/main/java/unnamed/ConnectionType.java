package unnamed;

/**
 * The kinds of engine connection a row of the connections dialog can hold.
 */
enum ConnectionType {
	LOCAL("Local"), REMOTE("Remote"), COMMAND("Command");

	private final String label;

	ConnectionType(String label) {
		this.label = label;
	}

	static ConnectionType[] all() {
		return values();
	}

	@Override
	public String toString() {
		return label;
	}
}
