/*
 * Exercises the Connections dialog and the Engine menu. Two connections are added and saved, then
 * read back from user preferences and through the connection loader, and each is selected to
 * verify a query. A loopback server socket relays each accepted client to a new engine process and
 * counts them, which shows whether the remote entry really went through the port. The touched
 * preference nodes are restored through keepPreferences, and the connections are reloaded
 * afterwards so the window uses the restored list. A second test checks that Save rejects a title
 * containing a slash.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.QueryValue.Status;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import org.junit.jupiter.api.Test;

/** Connections edited in the Connections dialog are stored, listed in the Engine menu and selected there. */
class EngineConnectionsTest {
	/** Serves each connection to the port with a stand-in engine of its own. */
	static void relay(ServerSocket server, AtomicInteger served) {
		// The relayed process runs the same server binary that the bundled connection resolves.
		String engine = new BundledConnection(Main.binaryResolution).getServerBinary().getPath();
		daemon(() -> {
			try {
				// Accepts clients until the socket is closed. The IOException that accept then
				// throws ends the loop without a message.
				while (true) {
					Socket s = server.accept();
					// stderr is discarded so the unread error stream cannot fill its pipe and
					// block the process.
					Process p = new ProcessBuilder(engine).redirectError(ProcessBuilder.Redirect.DISCARD).start();
					served.incrementAndGet();
					// One daemon thread per direction copies bytes between the socket and the
					// process, so neither direction waits on the other.
					daemon(() -> pipe(s.getInputStream(), p.getOutputStream()));
					daemon(() -> pipe(p.getInputStream(), s.getOutputStream()));
				}
			} catch (IOException closed) {
			}
		});
	}

	interface Io {
		void run() throws IOException;
	}

	static void daemon(Io io) {
		Thread t = new Thread(() -> {
			try {
				io.run();
			} catch (IOException e) {
			}
		});
		// Daemon threads do not keep the JVM running once the tests end.
		t.setDaemon(true);
		t.start();
	}

	static void pipe(InputStream in, OutputStream out) throws IOException {
		// Both streams are closed when copying stops, so the end of one side's input is passed on
		// as the end of the other side's output.
		try (in; out) {
			byte[] b = new byte[8192];
			// Copies until read returns -1 at end of stream. Each chunk is flushed at once, so a
			// request reaches the engine without waiting in a buffer.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
				out.flush();
			}
		}
	}

	/** Picks the connection in the Engine menu and waits until the engine behind it has answered. */
	static void select(MainWindow w, String name) throws Exception {
		// The log size before the switch marks where to search, so only a line logged after the
		// selection can confirm it.
		int logged = VerifyQueriesTest.log(w.queriesTab).size();
		TalvitecApp.onEdt(() -> {
			// Searches every submenu of Tools for a radio item whose text is the connection's
			// title.
			for (Component c : ((JMenu) TalvitecApp.button(w.getJMenuBar(), "Tools")).getMenuComponents())
				if (c instanceof JMenu m)
					for (Component i : m.getMenuComponents())
						if (i instanceof JRadioButtonMenuItem r && r.getText().equals(name))
							r.doClick();
		});
		TalvitecApp.waitFor(30, () -> {
			List<String> log = VerifyQueriesTest.logLines(w.queriesTab);
			return log.subList(logged, log.size()).contains(name) && w.queriesTab.checkQueryAction.isEnabled();
		});
	}

	@Test
	void editedConnectionsAreStoredListedAndConnected() throws Exception {
		try (AutoCloseable restore = EditQueriesTest.restoring()) {
			QueryPanel p = EditQueriesTest.open("lamp.xml");
			MainWindow w = p.appContext;
			AtomicInteger served = new AtomicInteger();
			try (AutoCloseable stored = TalvitecApp.keepPreferences("/com/talvitec/gui/connections");
					AutoCloseable chosen = TalvitecApp.keepPreferences("/com/talvitec/gui/defaultconnection");
					ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
				relay(server, served);
				TalvitecApp.answerDialogs(d -> {
					ConnectionsDialog cd = (ConnectionsDialog) d;
					TalvitecApp.button(cd, "Add").doClick();
					TalvitecApp.button(cd, "Add").doClick();
					// Two rows come before the added ones, matching Bundled and Remote in the
					// loaded list below. The second new row gets the default title Engine 2.
					ConnectionRow remote = cd.rows.get(2), command = cd.rows.get(3);
					assertEquals("Engine 2", command.titleField.getText());
					remote.titleField.setText("Relay");
					remote.typeBox.setSelectedItem(ConnectionType.REMOTE);
					remote.portField.setText(String.valueOf(server.getLocalPort()));
					command.titleField.setText("Command");
					command.typeBox.setSelectedItem(ConnectionType.COMMAND);
					TalvitecApp.button(cd, "Save").doClick();
					return true;
				});
				try {
					TalvitecApp.onEdt(() -> w.engineConfigAction.actionPerformed(null));
					// The verification of a single query ends with its feedback in a dialog.
					TalvitecApp.answerDialogs(d -> {
						// Every dialog except the Verification one is disposed, and every dialog
						// is reported as answered.
						if (!(((javax.swing.JDialog) d).getTitle().equals("Verification")))
							d.dispose();
						return true;
					});
					Preferences node = Preferences.userRoot().node("/com/talvitec/gui/connections");
					// Three nodes are stored: the existing Remote and the two saved. Bundled is
					// not a stored node.
					assertEquals(List.of("Command", "Relay", "Remote"), List.of(node.childrenNames()).stream().sorted().toList());
					assertEquals("Remote", node.node("Relay").get("type", null));
					// Relay's stored index 1 counts among stored entries only. The loaded list
					// puts Bundled first, so Relay sits at position 2 there.
					assertEquals(1, node.node("Relay").getInt("index", -1));
					List<Connection> loaded = ConnectionLoader.loadConnections();
					assertEquals(List.of("Bundled", "Remote", "Relay", "Command"), loaded.stream().map(Connection::getName).toList());
					assertEquals(server.getLocalPort(), ((RemoteConnection) loaded.get(2)).getServerPort());

					// Each connection is selected and then verifies query 0. Only Relay goes
					// through the socket, so served ends at 1.
					for (String name : List.of("Relay", "Command")) {
						select(w, name);
						VerifyQueriesTest.verify(p, 0);
						TalvitecApp.onEdt(() -> assertEquals(Status.Satisfied, p.queryListModel.queries.get(0).getResult().getStatus(), name));
					}
					assertEquals(1, served.get(), "the remote engine was reached through the port");
					// The connection selected last, Command, is stored as the default.
					assertEquals("Command", Preferences.userRoot().node("/com/talvitec/gui/defaultconnection").get("name", null));
				} finally {
					TalvitecApp.answerDialogs(null);
					// Switching back to Bundled runs even after a failure, so the window is not
					// left on a test connection.
					select(w, "Bundled");
				}
			}
			// The preferences have been restored at this point, and reloading makes the window use
			// them.
			TalvitecApp.onEdt(() -> w.setConnections(ConnectionLoader.loadConnections()));
			TalvitecApp.waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
		}
	}

	/** Save refuses a title with a slash, which cannot name a stored connection, and keeps the stored ones. */
	@Test
	void titleWithSlashIsRefused() throws Exception {
		MainWindow w = TalvitecApp.start();
		List<String> messages = new ArrayList<>();
		List<String> stored;
		try (AutoCloseable kept = TalvitecApp.keepPreferences("/com/talvitec/gui/connections")) {
			Preferences.userRoot().node("/com/talvitec/gui/connections/Kept").put("type", "Command");
			TalvitecApp.answerDialogs(d -> {
				if (d instanceof ConnectionsDialog cd) {
					TalvitecApp.button(cd, "Add").doClick();
					// The last row is the one just added; its title gets a slash.
					cd.rows.get(cd.rows.size() - 1).titleField.setText("a/");
					// Any exception Save throws is recorded as well, so the check that only one
					// message was recorded also shows Save threw none.
					try {
						TalvitecApp.button(cd, "Save").doClick();
					} catch (RuntimeException e) {
						messages.add(e.toString());
					}
					TalvitecApp.button(cd, "Cancel").doClick();
				} else {
					// Any dialog other than the Connections dialog is the error report. Its title
					// is recorded and the dialog closed.
					messages.add(((javax.swing.JDialog) d).getTitle());
					d.dispose();
				}
				return true;
			});
			try {
				TalvitecApp.onEdt(() -> w.engineConfigAction.actionPerformed(null));
			} finally {
				TalvitecApp.answerDialogs(null);
			}
			stored = List.of(Preferences.userRoot().node("/com/talvitec/gui/connections").childrenNames());
		}
		TalvitecApp.onEdt(() -> w.setConnections(ConnectionLoader.loadConnections()));
		TalvitecApp.waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
		// Exactly one message is expected: the title of the error dialog.
		assertEquals(List.of("Invalid title"), messages);
		assertEquals(List.of("Kept"), stored, "the stored connections are kept");
	}
}
