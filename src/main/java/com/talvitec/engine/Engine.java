/*
 * Keeps named connections and one current session on the selected connection, and turns each
 * engine call into a numbered JSON request whose reply completes a SwingFuture. connect starts a
 * Session, whose reader thread routes each reply or event to its pending request by id; query
 * traffic goes through the session's query thread and everything else is handled on the reader
 * thread. Every call is chained behind connect, and calls about a system first make sure the
 * engine holds that system by compiling it. When the channel ends, the session fails whatever is
 * still pending, and fire tells listeners about connection and licence changes.
 */
package com.talvitec.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.connection.ServerUnavailableException;
import com.talvitec.engine.protocol.JsonMessageWriter;
import com.talvitec.engine.protocol.LicenseMissingException;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery.RandomSemantics;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue.Status;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.RandomTransition;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The client of the verification engine of the selected connection. It speaks the line protocol
 * TLP-1: one JSON object a line, requests {"id","cmd",...}, replies {"id","ok","result"|"error"}
 * after any events {"id","event",...}. It connects on first use. Replies complete the futures on
 * a reader thread; a query's events and result go through one thread of their own, since its
 * feedback may wait for the event thread.
 */
public class Engine implements EngineInterface {
	/**
	 * Insertion order makes the first connection of the list given to resetConnections the default
	 * selection.
	 */
	private final Map<String, Connection> connections = new LinkedHashMap<>();
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private Connection connection;
	private Session session;
	/**
	 * Shared future of the handshake in progress or finished, guarded by this object's lock; null
	 * means the next connect starts a new session.
	 */
	private SwingFuture<Void> connected;
	private volatile boolean licensed;
	private volatile String version;

	/** The running query's feedback, result and the interpreter of its system. */
	private record Run(QueryFeedback feedback, QueryResult result, TAModelInterpreter interpreter) {
	}

	/**
	 * A request awaiting its reply: the future to complete, the mapping of its result JSON, and
	 * the query run, which is null for requests that are not queries.
	 */
	private record Pending(SwingFuture<Object> future, Function<JsonElement, ?> map, Run run) {
	}

	/** One live channel to an engine and the engine's state: its system and options. */
	private final class Session {
		final Connection.Channel channel;
		final JsonMessageWriter writer;
		/**
		 * Keyed by request id and concurrent, because send, the reader thread and the query thread
		 * all use it.
		 */
		final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
		/**
		 * A single thread handles a query's events and its reply in the order they arrived.
		 */
		final ExecutorService queryThread = Executors.newSingleThreadExecutor(r -> daemon(r, "engine query"));
		/**
		 * ended completes this after failing the pending requests, and forceDisconnect hands it to
		 * callers.
		 */
		final SwingFuture<Void> closed = new SwingFuture<>();
		/** The engine numbers the systems it compiles by the compile requests, from 1; id is the number of system. */
		int lastId, query = -1, cancelled = -1, compiles, id;
		/**
		 * The system the engine last compiled or was asked to compile; systemId compares it by
		 * identity.
		 */
		TalvitecSystem system;
		CompletableFuture<Integer> systemId;
		SwingFuture<EngineOptions> options;
		/** Ended by forceDisconnect: its open requests are cancelled rather than failed. */
		volatile boolean killed;

		Session(Connection.Channel channel) {
			this.channel = channel;
			writer = new JsonMessageWriter(channel.out());
			// The reader thread lives as long as the channel and ends the session when input
			// stops.
			daemon(this::read, "engine reader").start();
		}

		@SuppressWarnings("unchecked")
		synchronized <R> SwingFuture<R> send(String cmd, JsonObject args, Function<JsonElement, R> map, Run run) {
			var f = new SwingFuture<R>();
			int id = ++lastId;
			JsonObject msg = new JsonObject();
			msg.addProperty("id", id);
			msg.addProperty("cmd", cmd);
			// Arguments become top-level properties beside id and cmd.
			if (args != null)
				args.entrySet().forEach(e -> msg.add(e.getKey(), e.getValue()));
			pending.put(id, new Pending((SwingFuture<Object>) f, map, run));
			// Only a query request carries a run, and that request becomes the one cancel targets.
			if (run != null)
				query = id;
			try {
				writer.write(msg);
				writer.flush();
			} catch (UncheckedIOException e) {
				pending.remove(id);
				f.completeExceptionally(killed ? new CancellationException("The engine was disconnected")
						: new ServerUnavailableException("The engine cannot be reached", e));
			}
			return f;
		}

		void read() {
			try (var in = new BufferedReader(new InputStreamReader(channel.in(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					JsonObject msg;
					Pending p;
					try {
						msg = JsonParser.parseString(line).getAsJsonObject();
						p = pending.get(msg.get("id").getAsInt());
					} catch (RuntimeException e) {
						msg = null;
						p = null;
					}
					if (msg == null)
						System.err.println("engine: " + line);
					else if (p != null && p.run() != null) {
						JsonObject m = msg;
						Pending q = p;
						// Handing query messages off keeps the reader free to complete other
						// replies while the query's handling runs.
						queryThread.execute(() -> handle(q, m));
					} else if (p != null)
						handle(p, msg);
				}
			} catch (IOException e) {
				// the engine is gone
			}
			ended();
		}

		void handle(Pending p, JsonObject msg) {
			// An event leaves the request pending; only the final reply removes it.
			if (msg.has("event")) {
				event(p.run(), msg);
				return;
			}
			int id = msg.get("id").getAsInt();
			pending.remove(id);
			// Clearing query under the lock stops cancel from sending a cancel for a query that
			// has finished.
			synchronized (this) {
				if (id == query)
					query = -1;
			}
			try {
				// When ok is true, the result goes through the request's map function; otherwise
				// error turns the error object into a typed exception.
				if (msg.get("ok").getAsBoolean())
					p.future().complete(p.map().apply(msg.get("result")));
				else
					p.future().completeExceptionally(error(msg.getAsJsonObject("error")));
			} catch (RuntimeException e) {
				// A malformed reply or a map function that throws, such as the compile check in
				// systemId, fails the future instead of ending the reader loop.
				p.future().completeExceptionally(e);
			}
		}

		void ended() {
			synchronized (Engine.this) {
				// Only the current session clears the engine's state, so a session that a newer
				// connect replaced does not wipe it.
				if (session == this) {
					session = null;
					connected = null;
				}
			}
			channel.kill().run();
			// after the query's messages read before the end
			queryThread.execute(() -> {
				// A deliberate disconnect reports cancellation; a lost connection reports the
				// server as unavailable.
				var gone = killed ? new CancellationException("The engine was disconnected")
						: new ServerUnavailableException("The engine connection was closed", null);
				pending.values().forEach(p -> p.future().completeExceptionally(gone));
				closed.complete(null);
				// Not when a newer session is up already: its listeners' state stands.
				synchronized (Engine.this) {
					if (session != null)
						return;
				}
				fire(ConnectionListener::disconnected);
			});
			// shutdown still runs the tasks queued before it, including the one above, and then
			// the thread stops.
			queryThread.shutdown();
		}

		/** The engine's id of the system, compiling its document first when the engine holds another one. */
		synchronized CompletableFuture<Integer> systemId(TalvitecSystem sys) {
			// The check uses identity, so a different system object starts a new compile. Its id
			// is the compile count, which is known before any reply: after two compiles, a third
			// system gets id 3 at once.
			if (system != sys) {
				system = sys;
				int n = id = ++compiles;
				systemId = send("compile", compileArgs(sys.getDocument()), r -> {
					// Throwing here fails this future, and with it every system request chained on
					// it, with this message.
					if (r.getAsJsonObject().get("system").isJsonNull())
						throw new EngineException("The model of the system no longer compiles");
					return n;
				}, null);
			}
			// Repeated calls for the same system share one future, so the system is compiled once
			// each time the system changes.
			return systemId;
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void fire(Consumer<ConnectionListener> event) {
		listeners.forEach(event);
	}

	/**
	 * Maps the error kind in the reply to an exception; a licence error also clears the licensed
	 * flag and tells listeners before returning.
	 */
	private Throwable error(JsonObject e) {
		String message = e.get("message").getAsString();
		switch (e.get("kind").getAsString()) {
			case "license":
				licensed = false;
				fire(ConnectionListener::noLicenseException);
				return new LicenseMissingException(message);
			case "eval":
				return evaluationError(e);
			case "protocol":
				return new ProtocolException(message);
			case "cancelled":
				return new CancellationException(message);
			default:
				return new EngineException(message);
		}
	}

	private static CannotEvaluateException evaluationError(JsonObject e) {
		// Missing positions become 0, a missing endColumn becomes Integer.MAX_VALUE, and an absent
		// or null path or context becomes null.
		return new CannotEvaluateException(e.get("message").getAsString(), text(e, "path"), number(e, "startLine"), number(e, "startColumn"),
				number(e, "endLine"), e.has("endColumn") ? e.get("endColumn").getAsInt() : Integer.MAX_VALUE, text(e, "context"));
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static int number(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static JsonObject args(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		// Takes alternating keys and values: args("n", 3, "x", true) gives {"n":3,"x":true}. Other
		// objects are sent as their String.valueOf text, so null becomes "null".
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			o.add((String) keysAndValues[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
					: v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private static JsonObject compileArgs(Document doc) {
		var out = new ByteArrayOutputStream();
		try {
			// The whole document is serialised in memory and sent as one XML string, together with
			// lsc set to false.
			doc.saveXML(out);
		} catch (Exception e) {
			// Any save failure becomes an unchecked EngineException, which getSystem catches
			// before it connects.
			throw new EngineException("The model cannot be written: " + e.getMessage());
		}
		return args("xml", out.toString(StandardCharsets.UTF_8), "lsc", false);
	}

	private static void problems(JsonObject reply, List<Problem> problems) {
		// Appends to the caller's list, so the problems of several compiles pile up unless the
		// caller clears the list.
		for (JsonElement e : reply.getAsJsonArray("problems")) {
			JsonObject p = e.getAsJsonObject();
			problems.add(new Problem(text(p, "type"), text(p, "path"), number(p, "startLine"), number(p, "startColumn"), number(p, "endLine"),
					number(p, "endColumn"), text(p, "message")));
		}
	}

	// connections

	public synchronized Connection getConnection() {
		return connection;
	}

	public synchronized Map<String, Connection> getConnections() {
		return connections;
	}

	/** Keeps the selected connection if its name is still there, else selects the first. */
	public synchronized void resetConnections(List<Connection> list) {
		connections.clear();
		list.forEach(c -> connections.put(c.getName(), c));
		Connection same = connection == null ? null : connections.get(connection.getName());
		select(same != null ? same : connections.values().stream().findFirst().orElse(null));
	}

	public synchronized void setConnectionMode(String name) {
		select(connections.get(name));
	}

	private void select(Connection c) {
		// Selecting the connection that is already selected keeps the session running.
		if (c != connection) {
			// Read before forceDisconnect clears the session, so a new session is started only
			// when one was already up.
			boolean reconnect = session != null;
			connection = c;
			forceDisconnect();
			// A running engine is replaced by one on the new connection.
			if (reconnect && c != null)
				connect();
		}
	}

	public void tryConnect() {
		connect();
	}

	/** Opens the selected connection and shakes hands; fails with ServerUnavailableException. */
	public synchronized SwingFuture<Void> connect() {
		// Concurrent callers share the handshake in progress instead of opening a second engine.
		if (connected != null)
			return connected;
		var f = connected = new SwingFuture<Void>();
		// Listeners hear beforeConnected before the channel opens, even when opening then fails.
		fire(ConnectionListener::beforeConnected);
		Session s;
		try {
			if (connection == null)
				throw new IOException("No engine connection is selected.");
			s = session = new Session(connection.open());
		} catch (IOException | RuntimeException e) {
			// Cleared so that a later connect tries again instead of returning this failed future.
			connected = null;
			f.completeExceptionally(new ServerUnavailableException("The engine cannot be started: " + e.getMessage(), e));
			return f;
		}
		// The handshake sends the client name and protocol 1; its reply stores the engine version
		// and the licence state.
		s.send("hello", args("client", "TALVITEC", "protocol", 1), r -> {
			JsonObject o = r.getAsJsonObject();
			version = o.get("version").getAsString();
			licensed = o.get("licensed").getAsBoolean();
			return null;
		}, null).whenComplete((v, ex) -> {
			if (ex != null) {
				// A failed handshake kills the channel; after a forced disconnect the cancellation
				// is passed on unchanged.
				s.channel.kill().run();
				f.completeExceptionally(s.killed ? ex : new ServerUnavailableException("The engine did not answer: " + ex.getMessage(), ex));
			} else {
				fire(ConnectionListener::afterConnected);
				// licenseConfirmed follows afterConnected only when the hello reply reported a
				// licence.
				if (licensed)
					fire(ConnectionListener::licenseConfirmed);
				f.complete(null);
			}
		});
		return f;
	}

	/** Kills the engine at once, so that the next connect starts another; completes when it is gone. */
	public SwingFuture<Void> forceDisconnect() {
		Session s;
		synchronized (this) {
			// Clearing session and connected first lets the next connect start a new engine while
			// this one is still shutting down.
			s = session;
			session = null;
			connected = null;
		}
		if (s == null)
			return SwingFuture.completedFuture(null);
		// Set before the kill so that the reader's ended reports cancellation rather than a lost
		// server.
		s.killed = true;
		s.channel.kill().run();
		return s.closed;
	}

	/** Asks the engine to exit, and kills it after grace seconds. */
	public SwingFuture<Void> forceDisconnect(int grace) {
		Session s;
		synchronized (this) {
			s = session;
		}
		if (s == null)
			return SwingFuture.completedFuture(null);
		// Unlike the immediate variant, this keeps session and connected set until the reader's
		// ended clears them. The kill after grace seconds runs even if the engine has already
		// exited, and the bye reply is not awaited.
		s.killed = true;
		s.send("bye", null, r -> null, null);
		CompletableFuture.delayedExecutor(grace, TimeUnit.SECONDS).execute(s.channel.kill());
		return s.closed;
	}

	@Override
	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	// requests

	/** Runs the action on the session once connected; the returned future carries its outcome. */
	private <R> SwingFuture<R> request(Function<Session, CompletableFuture<R>> action) {
		// The caller gets a fresh future, completed from the chain with any error passed through
		// SwingFuture.unwrap.
		var f = new SwingFuture<R>();
		connect().thenCompose(v -> {
			Session s;
			synchronized (this) {
				s = session;
			}
			// The session can vanish between the handshake and this point if a disconnect happened
			// in the meantime.
			if (s == null)
				throw new ServerUnavailableException("The engine connection was closed", null);
			return action.apply(s);
		}).whenComplete((r, ex) -> {
			if (ex != null)
				f.completeExceptionally(SwingFuture.unwrap(ex));
			else
				f.complete(r);
		});
		return f;
	}

	private <R> SwingFuture<R> request(String cmd, JsonObject args, Function<JsonElement, R> map) {
		return request(s -> s.send(cmd, args, map, null));
	}

	/** A request about a system, which the engine then holds. */
	private <R> SwingFuture<R> request(TalvitecSystem system, String cmd, JsonObject args, Function<JsonElement, R> map, Run run) {
		return request(s -> {
			// Sent right behind the compile it needs, so that no other compile comes between.
			synchronized (s) {
				var compiled = s.systemId(system);
				// s.id already holds this system's number, because systemId assigns it
				// synchronously. The args object passed in is modified here.
				args.addProperty("systemId", s.id);
				var sent = s.send(cmd, args, map, run);
				// The request has already been sent, but its future waits for the compile, so a
				// failed compile also fails this call.
				return compiled.thenCompose(id -> sent);
			}
		});
	}

	public SwingFuture<String> getVersion() {
		return connect().thenApply(v -> version);
	}

	@Override
	public boolean getIsLicensed() {
		return licensed;
	}

	@Override
	public SwingFuture<EngineOptions> getOptions() {
		return request(s -> {
			synchronized (s) {
				// The options are asked for once per session; later calls reuse the same future.
				if (s.options == null)
					s.options = s.send("options", null, r -> EngineOptions.fromJson(r.getAsJsonObject().getAsJsonArray("options")), null);
				return s.options;
			}
		});
	}

	@Override
	public SwingFuture<Void> setOptionSettings(EngineSettings settings) {
		// The settings are converted using the engine's own option list, which is fetched first if
		// needed.
		return request(s -> getOptions().thenCompose(o -> s.send("setOptions", args("settings", o.toJson(settings)), r -> null, null)));
	}

	@Override
	public SwingFuture<TalvitecSystem> getSystem(Document doc, List<Problem> problems) {
		JsonObject args;
		try {
			// Serialising before connecting lets a model that cannot be written fail without
			// starting an engine.
			args = compileArgs(doc);
		} catch (EngineException e) {
			var f = new SwingFuture<TalvitecSystem>();
			f.completeExceptionally(e);
			return f;
		}
		return request(s -> {
			synchronized (s) {
				// Requests sent from now on must not use the id of a system compiled before.
				s.system = null;
				// n records which compile this is; only the reply to the latest compile may
				// install its system.
				int n = ++s.compiles;
				return s.send("compile", args, r -> {
					problems(r.getAsJsonObject(), problems);
					JsonElement json = r.getAsJsonObject().get("system");
					// A null system means the model did not compile; this call then completes with
					// null rather than failing.
					TalvitecSystem system = json.isJsonNull() ? null : TAModelInterpreter.interpretSystem(doc, json.getAsJsonObject());
					synchronized (s) {
						// Example: compiles 4 and 5 are in flight; the reply to 4 sees compiles
						// equal to 5 and is ignored. Unlike systemId, the id here comes from the
						// reply.
						if (n == s.compiles && system != null) {
							s.system = system;
							s.id = json.getAsJsonObject().get("systemId").getAsInt();
							s.systemId = CompletableFuture.completedFuture(s.id);
						}
					}
					return system;
				}, null);
			}
		});
	}

	/** Compiles the scenario part, appending its problems; the engine's LSC processes are not used here, so it completes with null. */
	@Override
	public SwingFuture<LscProcess> getLscProcess(Document doc, List<Problem> problems) {
		return request(s -> s.send("compileLsc", compileArgs(doc), r -> {
			problems(r.getAsJsonObject(), problems);
			return null;
		}, null));
	}

	@Override
	public SwingFuture<QueryResult> query(TalvitecSystem system, Query query, QueryFeedback feedback) {
		// The run's early result collects the traces that trace events deliver before the reply.
		var run = new Run(feedback, new QueryResult(), new TAModelInterpreter(system));
		SwingFuture<QueryResult> f = request(system, "query", args("formula", query.getFormula(), "comment", query.getComment()), r -> result(r.getAsJsonObject(), run.result()), run);
		f.whenComplete((r, ex) -> {
			// Cancelling the returned future also asks the engine to stop; cancel ignores a query
			// that has already ended.
			if (f.isCancelled())
				cancel();
		});
		return f;
	}

	/** Fills a new result from the reply, keeping the traces the events delivered into the early one. */
	private static QueryResult result(JsonObject r, QueryResult early) {
		// Only the first character of result is kept, so "true" gives 't'. status must name a
		// Status constant, or valueOf throws and the query fails through handle.
		var result = new QueryResult(Status.valueOf(r.get("status").getAsString()), r.get("result").getAsString().charAt(0), text(r, "message"));
		early.getSymbolicTrace().ifPresent(result::setSymbolicTrace);
		early.getConcreteTrace().ifPresent(result::setConcreteTrace);
		if (r.has("plots"))
			r.getAsJsonArray("plots").forEach(p -> result.getPlots().add(TAModelInterpreter.interpretDataSet(p.getAsJsonObject())));
		result.setStrategy(text(r, "strategy"));
		// An evaluation error object is attached to the result instead of failing the future.
		if (r.has("error") && r.get("error").isJsonObject())
			result.setException(evaluationError(r.getAsJsonObject("error")));
		return result;
	}

	private static void event(Run run, JsonObject e) {
		QueryFeedback fb = run.feedback();
		switch (e.get("event").getAsString()) {
			case "progressAvail" -> fb.setProgressAvail(e.get("avail").getAsBoolean());
			case "systemInfo" -> fb.setSystemInfo(e.get("cpus").getAsLong(), e.get("mem").getAsLong(), e.get("swap").getAsLong());
			case "progress" -> {
				// Up to ten counters are read; missing ones stay 0 and extra ones are ignored, so
				// v [5,7] gives setProgress(5, 7, 0, 0, …).
				long[] v = new long[10];
				JsonArray a = e.getAsJsonArray("v");
				for (int i = 0; i < a.size() && i < 10; i++)
					v[i] = a.get(i).getAsLong();
				fb.setProgress((int) v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
			}
			case "length" -> fb.setLength(e.get("n").getAsInt());
			case "current" -> fb.setCurrent(e.get("n").getAsInt());
			case "feedback" -> fb.setFeedback(text(e, "text"));
			case "append" -> fb.appendText(text(e, "text"));
			case "resultText" -> fb.setResultText(text(e, "text"));
			case "trace" -> {
				char result = e.get("result").getAsString().charAt(0);
				JsonObject t = e.getAsJsonObject("trace");
				if ("symbolic".equals(text(e, "kind")))
					fb.setTrace(result, text(e, "summary"), run.interpreter().interpretSymbolicTrace(t), run.result());
				else {
					var model = new ConcreteTraceViewModel();
					model.steps = t.getAsJsonArray("steps");
					fb.setTrace(result, text(e, "summary"), run.interpreter().interpretConcreteTrace(model), run.result());
				}
			}
			// Unknown events are logged rather than failing the query.
			default -> System.err.println("engine: unknown event " + e);
		}
	}

	/** Asks the engine to stop the running query; cheap and repeatable. */
	public void cancel() {
		Session s;
		synchronized (this) {
			s = session;
		}
		if (s != null) {
			synchronized (s) {
				// Returns when no query is running or a cancel was already sent for it, so
				// repeated calls send only one cancel per query.
				if (s.query < 0 || s.cancelled == s.query)
					return;
				s.cancelled = s.query;
			}
			s.send("cancel", null, r -> null, null);
		}
	}

	public SwingFuture<List<String>> getStrategies(boolean symbolic) {
		return request("strategies", args("symbolic", symbolic), r -> TAModelInterpreter.strings(r.getAsJsonArray()));
	}

	/** Selects the strategy ("" for none) that guides the symbolic or the concrete simulator. */
	public SwingFuture<Void> setStrategy(String name, boolean symbolic) {
		return request("setStrategy", args("name", name, "symbolic", symbolic), r -> null);
	}

	/** The strategy's text, for saving it. */
	public SwingFuture<String> getStrategy(String id) {
		return request("strategy", args("name", id), r -> text(r.getAsJsonObject(), "content"));
	}

	public SwingFuture<SymbolicState> getInitialState(TalvitecSystem system) {
		return request(system, "initialState", new JsonObject(), r -> new TAModelInterpreter(system).interpretSymbolicState(r.getAsJsonObject()), null);
	}

	public SwingFuture<List<SymbolicTransition>> getTransitions(TalvitecSystem system, SymbolicState state) {
		return request(system, "transitions", args("state", TAModelInterpreter.toJson(state)), r -> {
			var in = new TAModelInterpreter(system);
			List<SymbolicTransition> list = new ArrayList<>();
			r.getAsJsonArray().forEach(t -> list.add(in.interpretSymbolicTransition(state, t.getAsJsonObject())));
			return list;
		}, null);
	}

	@Override
	public SwingFuture<ConcreteState> getConcreteInitialState(TalvitecSystem system) {
		return request(system, "concreteInitial", new JsonObject(), r -> new TAModelInterpreter(system).interpretConcreteState(r.getAsJsonObject()), null);
	}

	@Override
	public SwingFuture<ConcreteSuccessor> getConcreteSuccessor(TalvitecSystem system, ConcreteState state, double horizon) {
		return request(system, "concreteSuccessors", args("state", TAModelInterpreter.toJson(state), "horizon", horizon),
				r -> new TAModelInterpreter(system).interpretConcreteSuccessor(r.getAsJsonObject()), null);
	}

	@Override
	public SwingFuture<ConcreteSuccessor> getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges, double delay, double horizon) {
		// Same request as the plain successor call, with the chosen edges and delay added.
		return request(system, "concreteSuccessors", args("state", TAModelInterpreter.toJson(state), "edges", TAModelInterpreter.toJson(edges), "delay", delay,
				"horizon", horizon), r -> new TAModelInterpreter(system).interpretConcreteSuccessor(r.getAsJsonObject()), null);
	}

	@Override
	public SwingFuture<RandomTransition> getConcreteRandomTransition(TalvitecSystem system, ConcreteState state, RandomSemantics semantics, double horizon) {
		return request(system, "randomTransition", args("state", TAModelInterpreter.toJson(state), "semantics", semantics.name(), "horizon", horizon),
				r -> new TAModelInterpreter(system).interpretRandomTransition(r.getAsJsonObject()), null);
	}

	/** The values of variables and clocks from start over the delay. */
	public SwingFuture<DataSet2D> getConcreteTrajectory(TalvitecSystem system, ConcreteState start, double delay) {
		return request(system, "trajectory", args("state", TAModelInterpreter.toJson(start), "delay", delay),
				r -> TAModelInterpreter.interpretDataSet(r.getAsJsonObject()), null);
	}

	// licence

	/** Null or blank when the engine has no licence. */
	public SwingFuture<String> getLicensee() {
		return request("licensee", null, r -> text(r.getAsJsonObject(), "licensee"));
	}

	/** Checks the licence again; fails with LicenseMissingException without one. */
	public SwingFuture<Void> connectLicense() {
		return request("license", null, r -> {
			// A successful reply marks the client licensed and tells listeners; a failed one goes
			// through error, which clears the flag for a licence error.
			licensed();
			return null;
		});
	}

	/** "" when the lease was obtained; else the request text to submit by hand. */
	public SwingFuture<String> getLeaseRequest(String key, String days) {
		return request("leaseRequest", args("key", key, "days", days), r -> {
			String request = text(r.getAsJsonObject(), "request");
			// A request of "" means the lease was installed, so the client counts as licensed; any
			// other text leaves the flag unchanged.
			if (request == null || request.isEmpty())
				licensed();
			return request;
		});
	}

	public SwingFuture<Void> leaseInstall(String lease) {
		return request("leaseInstall", args("lease", lease), r -> {
			licensed();
			return null;
		});
	}

	private void licensed() {
		// Listeners are told each time this runs, even when the client was already licensed.
		licensed = true;
		fire(ConnectionListener::licenseConfirmed);
	}
}
