package unnamed;

import com.talvitec.engine.BinaryResolution;
import com.talvitec.engine.Engine;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.RemoteConnection;
import com.talvitec.gui.Main;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The program as Main.main starts it, once per test JVM, with the stand-ins of the build's install
 * layout (target/, or -Dtalvitec.install). While a handler is set with {@link #answerDialogs},
 * dialogs that open are answered by it; one it does not answer is closed and recorded.
 */
final class TalvitecApp {
	static MainWindow window;
	/** Titles of dialogs that opened with no handler for them. */
	static final List<String> unexpectedDialogs = new ArrayList<>();
	/** What the program printed to stderr while it started. */
	static String startErrors;
	private static volatile Function<Window, Boolean> dialogHandler;

	private TalvitecApp() {
	}

	static synchronized MainWindow start() throws Exception {
		if (window == null) {
			Main.binaryResolution = new BinaryResolution(new File(System.getProperty("talvitec.install", "target")).getAbsoluteFile());
			Toolkit.getDefaultToolkit().addAWTEventListener(TalvitecApp::windowOpened, AWTEvent.WINDOW_EVENT_MASK);
			startErrors = stderr(() -> {
				Main.main(new String[0]);
				waitFor(30, () -> find() != null);
			});
			window = find();
			waitFor(30, () -> window.queriesTab.checkQueryAction.isEnabled());
		}
		return window;
	}

	private static MainWindow find() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainWindow w && w.isShowing())
				return w;
		return null;
	}

	private static void windowOpened(AWTEvent e) {
		if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog d) {
			// Answered after the dialog's own setup has run.
			Function<Window, Boolean> handler = dialogHandler;
			if (handler == null)
				return;
			EventQueue.invokeLater(() -> {
				if (!d.isShowing() || handler.apply(d))
					return;
				unexpectedDialogs.add(d.getTitle() + ": " + texts(d));
				d.dispose();
			});
		}
	}

	/** Dialogs opened from now on go to the handler (null: none); it returns false for one it leaves. */
	static void answerDialogs(Function<Window, Boolean> handler) {
		dialogHandler = handler;
	}

	/** A handler that clicks the button with the given text in any dialog that has one. */
	static Function<Window, Boolean> click(String buttonText) {
		return w -> {
			AbstractButton b = button(w, buttonText);
			if (b == null)
				return false;
			b.doClick();
			return true;
		};
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton b && text.equals(b.getText()))
				return b;
			if (child instanceof Container cc) {
				AbstractButton b = button(cc, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** A handler that answers a file dialog with the file; any other dialog's texts go to messages and it is closed. */
	static Function<Window, Boolean> chooseFile(File file, List<String> messages) {
		return w -> {
			javax.swing.JFileChooser chooser = find(w, javax.swing.JFileChooser.class);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			} else {
				messages.add(texts(w));
				w.dispose();
			}
			return true;
		};
	}

	/** All the texts a dialog shows: labels, buttons, option-pane messages. */
	static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane p)
				sb.append(p.getMessage()).append(' ');
			if (child instanceof javax.swing.JLabel l)
				sb.append(l.getText()).append(' ');
			if (child instanceof javax.swing.text.JTextComponent t)
				sb.append(t.getText()).append(' ');
			if (child instanceof Container cc)
				sb.append(texts(cc));
		}
		return sb.toString();
	}

	/** Runs the task and returns what it printed to stderr, which still shows it. */
	static String stderr(ThrowingRunnable task) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				err.write(b);
				out.write(b);
			}
		}, true));
		try {
			task.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	/** Saves the user preferences under the node; close() puts them back as they were. */
	static AutoCloseable keepPreferences(String path) throws Exception {
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		Preferences.userRoot().node(path).exportSubtree(saved);
		return () -> {
			// Emptied rather than removed: the program may hold the node.
			Preferences node = Preferences.userRoot().node(path);
			node.clear();
			for (String child : node.childrenNames())
				node.node(child).removeNode();
			Preferences.importPreferences(new ByteArrayInputStream(saved.toByteArray()));
		};
	}

	/** The first component of the type inside the container, depth first; null if none. */
	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container k && find(k, type) != null)
				return find(k, type);
		}
		return null;
	}

	/** A tree's rows, each expanded, as "row|row|". */
	static String treeRows(javax.swing.JTree tree) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
			sb.append(tree.getPathForRow(i).getLastPathComponent()).append('|');
		}
		return sb.toString();
	}

	/** Opens a bundled example as File > Open Example does, shows the tab and waits for the engine's compiled system. */
	static void showExample(String name, Component tab) throws Exception {
		onEdt(() -> {
			window.openUri(ClassLoader.getSystemResource("com/talvitec/model/examples/" + name).toURI(), true);
			window.tabs.setSelectedComponent(tab);
		});
		waitFor(30, () -> window.systemHolder.get() != null);
	}

	/** Puts back what the program starts with: a new model in the editor, the engine connected. */
	static void leaveNewModel() throws Exception {
		onEdt(() -> {
			window.tabs.setSelectedComponent(window.editorTab);
			window.newModel();
		});
		window.engine.connect().get(30, java.util.concurrent.TimeUnit.SECONDS);
		waitFor(30, () -> window.queriesTab.checkQueryAction.isEnabled());
		settle();
	}

	/** Points the engine at a closed local port; close() puts its connections back and connects it again. */
	static AutoCloseable unreachableEngine() throws Exception {
		Engine engine = window.engine;
		List<Connection> connections = List.copyOf(engine.getConnections().values());
		String current = engine.getConnection().getName();
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		engine.resetConnections(List.of(new RemoteConnection("Unreachable", InetAddress.getLoopbackAddress().getHostAddress(), port)));
		return () -> {
			engine.resetConnections(connections);
			engine.setConnectionMode(current);
			engine.connect().get(30, java.util.concurrent.TimeUnit.SECONDS);
			waitFor(30, () -> window.queriesTab.checkQueryAction.isEnabled());
		};
	}

	/**
	 * Waits until the engine has answered every request made so far and the event queue has run
	 * what their answers started (a reply comes after those of all earlier requests).
	 */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			onEdt(() -> {
			});
			try {
				window.engine.getLicensee().get(30, java.util.concurrent.TimeUnit.SECONDS);
			} catch (java.util.concurrent.ExecutionException e) {
				// answered all the same
			}
		}
	}

	/** Gives c the keyboard focus, closing windows that other tests left in front of the main window. */
	static void focus(Component c) throws Exception {
		settle();
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w != window && w.isShowing())
					w.dispose();
		});
		waitFor(10, () -> {
			if (!c.hasFocus()) {
				window.toFront();
				c.requestFocus();
			}
			return c.hasFocus();
		});
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void onEdt(ThrowingRunnable task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Polls the condition on the event thread until it holds; fails after the given seconds. */
	static void waitFor(int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for a condition");
			Thread.sleep(50);
		}
	}
}
