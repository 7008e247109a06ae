package unnamed;

import java.util.Locale;

/** The kinds of location the AI tools accept, with the urgent and committed flags each sets. */
enum LocationType {
	NORMAL(false, false), URGENT(true, false), COMMITTED(false, true);

	final boolean urgent;
	final boolean committed;

	LocationType(boolean urgent, boolean committed) {
		this.urgent = urgent;
		this.committed = committed;
	}

	/** Case and surrounding blanks are ignored, e.g. " Urgent" gives URGENT. */
	static LocationType parse(String text) {
		try {
			return valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new ToolException("Unknown location type `" + text + "`; use 'normal', 'urgent' or 'committed'.");
		}
	}
}
