package unnamed;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** The MCP server's bearer token, kept in the user preferences. */
final class TokenStore {
	private static final Preferences prefs = Preferences.userRoot().node("/com/talvitec/gui/mcp");

	static String getOrCreateToken() {
		String token = prefs.get("token", null);
		return token != null ? token : regenerateToken();
	}

	/** Stores and returns a new random token; a failed sync is ignored. */
	static String regenerateToken() {
		byte[] bytes = new byte[24];
		new SecureRandom().nextBytes(bytes);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		prefs.put("token", token);
		try { prefs.sync(); } catch (BackingStoreException ignored) {}
		return token;
	}

	/** The first four characters followed by dots, e.g. "a1B2••••••••". */
	static String maskToken(String token) {
		return token.substring(0, Math.min(4, token.length())) + "\u2022".repeat(8);
	}
}
