/*
 * Builds the list of connections the GUI offers, either a fixed default pair or one rebuilt from
 * the child nodes of a user preferences node. In both cases the bundled connection comes first.
 * Stored entries follow it, ordered by their saved index and then by node name. Any failure to
 * read the preferences backing store falls back to the defaults.
 */
package unnamed;

import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.engine.connection.CommandConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.LocalConnection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class ConnectionLoader {
	/**
	 * The connections to be shown on a fresh install.
	 */
	public static List<Connection> defaultConnections() {
		final ArrayList<Connection> cx = new ArrayList<>();
		cx.add(new BundledConnection(Main.binaryResolution));
		cx.add(new RemoteConnection("Remote", "localhost", 2350));
		return cx;
	}

	/**
	 * The connections listed in the preferences, defaults if none are found.
	 */
	public static List<Connection> loadConnections() {
		final Preferences prefs = Preferences.userRoot().node("/com/talvitec/gui/connections");
		try {
			// An empty node means nothing was saved yet, so a fresh install also gets the sample
			// remote entry on localhost port 2350.
			if (prefs.childrenNames().length <= 0) {
				return defaultConnections();
			}
			final ArrayList<Connection> cx = new ArrayList<>();
			cx.add(new BundledConnection(Main.binaryResolution));
			// Nodes without an "index" key sort as Integer.MAX_VALUE, so they come last. For
			// example, indices 1, none and 0 order as 0, 1, none.
			final String[] connectionNodes = prefs.childrenNames();
			// Stored sort order first, name order as the tie-breaker
			Arrays.sort(connectionNodes, Comparator.<String> comparingInt(n -> prefs.node(n).getInt("index", Integer.MAX_VALUE))
					.thenComparing(Comparator.naturalOrder()));
			// Each child node's name becomes the connection's display name.
			for (final String nodename : connectionNodes) {
				final Preferences node = prefs.node(nodename);
				final String type = node.get("type", "");
				if (type.equals("Remote")) {
					final String host = node.get("serverHost", "localhost");
					final int port = node.getInt("serverPort", 2350);
					cx.add(new RemoteConnection(nodename, host, port));
				} else if (type.equals("Local")) {
					final String executable = node.get("executable", "/");
					cx.add(new LocalConnection(nodename, new File(executable)));
				} else if (type.equals("Command")) {
					final String command = node.get("command", "");
					cx.add(new CommandConnection(nodename, command));
				} else {
					// An unknown or missing type ends the whole load with an unchecked exception,
					// which the BackingStoreException handler below does not catch.
					throw new RuntimeException("Cannot serialize connection type: " + type);
				}
			}
			return cx;
		} catch (final BackingStoreException ex) {
			// Cannot even read the backing store; serve the defaults instead.
			return defaultConnections();
		}
	}

}
