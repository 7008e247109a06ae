/*
 * Runs one external completion process shared by the whole program and talks to it in JSON lines.
 * initializedInstance starts it on first use and waits up to 30 seconds for the "hello" reply; if
 * anything fails, it sets disabled and returns empty. Each public call goes through request.
 * request queues the write on a single daemon sender thread and stores a reply handler in pending
 * under a fresh id. A separate reader thread parses stdout and hands each reply to its handler.
 * When stdout ends, every request still waiting fails with ServerUnavailableException.
 */
package com.talvitec.language;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvitec.engine.BinaryResolution;
import com.talvitec.engine.EngineException;
import com.talvitec.engine.SwingFuture;
import com.talvitec.engine.connection.ServerUnavailableException;
import com.talvitec.model.core2.Document;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The autocompletion server: one process per program (&lt;install&gt;/bin/langserver), started on
 * first use. It speaks JSON lines on its stdin/stdout: requests {"id","cmd",...}, replies
 * {"id","ok","result"|"error"}.
 */
public class LanguageServer {
	private static final Gson gson = new Gson();
	/**
	 * Must be set through setBinaryResolutionStrategy before the first initializedInstance call.
	 * If it is still null, the NullPointerException is caught there and disables the server.
	 */
	private static BinaryResolution binaryResolution;
	/**
	 * Once true, initializedInstance starts nothing and returns empty.
	 */
	static boolean disabled;
	private static LanguageServer instance;

	private final Process process;
	private final Writer out;
	/** Sends one request at a time, so a request cancelled while queued is never sent. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "language server");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Reply handlers keyed by request id. The sender thread adds them and the reader thread
	 * removes them, so the map must be safe across threads.
	 */
	private final Map<Integer, Consumer<JsonObject>> pending = new ConcurrentHashMap<>();
	/**
	 * Only the sender thread touches this, so ids increase without locking; the "hello" request
	 * gets id 1.
	 */
	private int lastId;

	private LanguageServer(Process process) {
		this.process = process;
		out = new OutputStreamWriter(process.getOutputStream(), UTF_8);
		// The reader starts in the constructor so it is already listening when the "hello" reply
		// arrives.
		Thread reader = new Thread(this::read, "language server reader");
		reader.setDaemon(true);
		reader.start();
	}

	public static void setBinaryResolutionStrategy(BinaryResolution resolution) {
		binaryResolution = resolution;
	}

	/** From now on there is no instance (autocomplete switched off). */
	public static void disable() {
		disabled = true;
	}

	/** The running server, started and greeted on the first call; empty when disabled or it failed to start. */
	public static synchronized Optional<LanguageServer> initializedInstance() {
		if (!disabled && instance == null) {
			try {
				instance = new LanguageServer(new ProcessBuilder(binaryResolution.getLanguageServerBinary().getPath())
						.redirectError(Redirect.INHERIT).start());
				// This blocks the caller. A timeout or an error reply throws into the catch, which
				// kills the half-started process.
				instance.request("hello", () -> Map.of("protocol", 1), r -> r).get(30, TimeUnit.SECONDS);
			} catch (Exception e) {
				System.err.println("Language server unavailable: " + e);
				if (instance != null)
					instance.kill();
				instance = null;
				disabled = true;
			}
		}
		return disabled ? Optional.empty() : Optional.of(instance);
	}

	/** Sends the whole document; a superseded upload cancelled before it is sent is dropped. */
	public SwingFuture<Void> upload(Document document) {
		return request("upload", () -> {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			try {
				// This runs on the sender thread just before the request is sent, not when upload
				// is called. The IOException is wrapped so it fails the future through request's
				// RuntimeException catch.
				document.saveXML(xml);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return Map.of("xml", xml.toString(UTF_8));
		}, r -> null);
	}

	/** The scope of later completions. */
	public SwingFuture<Void> setCurrentNode(String xpath) {
		return request("setCurrentNode", () -> Map.of("xpath", xpath), r -> null);
	}

	/** The declared names visible at the scope xpath that complete the (dotted) word. */
	public SwingFuture<List<Suggestion>> getSuggestions(String xpath, String word) {
		// The offset is the word length, so completion works at the end of the text; "P.v" gives
		// offset 3.
		return request("complete", () -> Map.of("xpath", xpath, "text", word, "offset", word.length()), r -> {
			List<Suggestion> list = new ArrayList<>();
			for (JsonElement e : r.getAsJsonArray()) {
				JsonObject s = e.getAsJsonObject();
				Suggestion.Type type = Suggestion.Type.OTHER;
				// Type names must match an enum name exactly; any other name, lowercase "variable"
				// included, stays OTHER.
				for (Suggestion.Type t : Suggestion.Type.values())
					if (t.name().equals(s.get("type").getAsString()))
						type = t;
				list.add(new Suggestion(s.get("content").getAsString(), type));
			}
			return list;
		});
	}

	/** Ends the process; a later initializedInstance starts a new one. */
	public void kill() {
		// This locks the same monitor as initializedInstance, so clearing the instance cannot
		// interleave with starting one.
		synchronized (LanguageServer.class) {
			if (instance == this)
				instance = null;
		}
		sender.shutdownNow();
		// Ending the process ends its stdout, so read fails the waiting handlers with a null
		// reply.
		process.destroy();
	}

	private <T> SwingFuture<T> request(String cmd, Supplier<Map<String, Object>> args, Function<JsonElement, T> result) {
		SwingFuture<T> future = new SwingFuture<>();
		sender.execute(() -> {
			// A future cancelled while queued is skipped before it gets an id, so it is never
			// written.
			if (future.isDone())
				return;
			try {
				Map<String, Object> message = new LinkedHashMap<>();
				message.put("id", ++lastId);
				message.put("cmd", cmd);
				// If building the arguments throws, the catch below fails the future before any
				// handler is registered.
				message.putAll(args.get());
				// The handler is registered before the write, so a fast reply always finds it.
				pending.put(lastId, reply -> {
					try {
						// A null reply comes from read when the server's output has ended.
						if (reply == null)
							future.completeExceptionally(new ServerUnavailableException("The language server has ended", null));
						else if (reply.get("ok").getAsBoolean())
							future.complete(result.apply(reply.get("result")));
						else
							future.completeExceptionally(new EngineException(reply.getAsJsonObject("error").get("message").getAsString()));
					} catch (RuntimeException e) {
						// A malformed reply or a failing result function fails only this future,
						// not the reader thread.
						future.completeExceptionally(e);
					}
				});
				out.write(gson.toJson(message) + "\n");
				out.flush();
			} catch (IOException e) {
				future.completeExceptionally(new ServerUnavailableException("Language server unavailable", e));
			} catch (RuntimeException e) {
				future.completeExceptionally(e);
			}
		});
		return future;
	}

	private void read() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				// Lines that do not start with "{" are logged as diagnostics instead of being
				// parsed.
				if (!line.startsWith("{")) {
					System.err.println("language server: " + line);
					continue;
				}
				JsonObject reply = JsonParser.parseString(line).getAsJsonObject();
				// A reply whose id has no handler is dropped.
				Consumer<JsonObject> handler = pending.remove(reply.get("id").getAsInt());
				if (handler != null)
					handler.accept(reply);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("language server: " + e);
		}
		// This is reached at end of stream and also when a line fails to parse. Each waiting
		// request then gets null and fails.
		pending.values().forEach(h -> h.accept(null));
		pending.clear();
	}
}
