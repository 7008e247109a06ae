// Stand-in for the external verification engine (bin/server): speaks the line-delimited JSON protocol
// TLP-1 on stdin/stdout (diagnostics on stderr) and computes every answer from the model it was sent.
// It reports no licence and refuses every licence request.
package engine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Server {
	/** An error reply. */
	private static final class Refusal extends RuntimeException {
		final String kind;

		Refusal(String kind, String message) {
			super(message);
			this.kind = kind;
		}
	}

	private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Map<String, String> DEFAULTS = Map.of("--diagnostic", "0", "--search-order", "0",
		"--state-bound", "100000", "--runs", "10", "--max-delay", "10.0");
	private static final List<Object> OPTIONS = List.of(
		m("kind", "choice", "name", "--diagnostic", "display", "Diagnostic trace", "default", "0", "choices",
			List.of(choice("0", "None"), choice("1", "Some"), choice("2", "Shortest"))),
		m("kind", "choice", "name", "--search-order", "display", "Search order", "default", "0", "choices",
			List.of(choice("0", "Breadth first"), choice("1", "Depth first"), choice("2", "Random depth first"))),
		m("kind", "set", "name", "--limits", "display", "Limits", "options", List.of(
			m("kind", "int", "name", "--state-bound", "display", "State bound", "default", 100000, "min", 1, "max", 100000000),
			m("kind", "int", "name", "--runs", "display", "Runs of simulate without a count", "default", 10, "min", 1, "max", 100000),
			m("kind", "decimal", "name", "--max-delay", "display", "Largest random delay past an enabling", "default", 10.0,
				"min", 0.0, "max", 1000000.0, "fracMin", 1, "fracMax", 3))));
	private static final Pattern EF = Pattern.compile("(?s)(\\s*E\\s*<>)(.*)"), AG = Pattern.compile("(?s)(\\s*A\\s*\\[\\s*\\])(.*)"),
		SIM = Pattern.compile("(?s)\\s*simulate\\s*\\[\\s*<=([^;\\]]*)(?:;\\s*(\\d+)\\s*)?\\]\\s*\\{(.*)\\}\\s*");
	private static final String[][] KINDS = {{"A\\s*<>.*", "A<> (always eventually)"}, {"E\\s*\\[\\s*\\].*", "E[] (potentially always)"},
		{".*-->.*", "--> (leads to)"}, {"Pr\\b.*", "Pr (probability)"}, {"[EA]\\s*\\[.*", "E[...]/A[...] (bounded)"},
		{"(sup|inf)\\b.*", "sup/inf (bounds)"}, {"(control|E<>\\s*control|A\\[\\]\\s*control)\\s*:.*", "control: (synthesis)"},
		{"(strategy|saveStrategy|loadStrategy|simulate)\\b.*", "strategy or simulate"}};

	private static PrintStream out;
	private static final BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
	/** Queued at the end of input: exit once the requests before it are answered. */
	private static final JsonObject EOF = new JsonObject();
	private static final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();
	private static volatile int running = -1;
	private static final Map<String, String> settings = new HashMap<>();
	private static Model model;
	private static Explorer ex;
	private static int systems;

	public static void main(String[] args) throws InterruptedException {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
		System.setOut(System.err);
		Thread reader = new Thread(Server::read, "reader");
		reader.setDaemon(true);
		reader.start();
		while (true)
			handle(queue.take());
	}

	/** Reads the requests; answers cancel at once and queues the rest. */
	private static void read() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				try {
					JsonObject r = JsonParser.parseString(line).getAsJsonObject();
					if (!"cancel".equals(str(r, "cmd")))
						queue.add(r);
					else {
						cancelled.add(r.has("target") ? r.get("target").getAsInt() : running);
						send(m("id", r.get("id").getAsInt(), "ok", true, "result", m()));
					}
				} catch (RuntimeException e) {
					System.err.println("engine: ignored line: " + line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		queue.add(EOF);
	}

	private static void handle(JsonObject r) {
		if (r == EOF)
			System.exit(0);
		int id = r.has("id") ? r.get("id").getAsInt() : -1;
		String cmd = str(r, "cmd");
		try {
			send(m("id", id, "ok", true, "result", answer(id, cmd, r)));
		} catch (Refusal e) {
			send(m("id", id, "ok", false, "error", m("kind", e.kind, "message", e.getMessage())));
		} catch (RuntimeException e) {
			e.printStackTrace();
			String kind = e instanceof Expr.Fail ? "eval" : "engine";
			send(m("id", id, "ok", false, "error", m("kind", kind, "message", String.valueOf(e.getMessage()))));
		}
		if ("bye".equals(cmd))
			System.exit(0);
	}

	@SuppressWarnings("unchecked")
	private static Object answer(int id, String cmd, JsonObject r) {
		switch (cmd == null ? "" : cmd) {
			case "hello":
				return m("version", "stand-in engine 1.0", "protocol", 1, "licensed", false, "licensee", null);
			case "options":
				return m("options", OPTIONS);
			case "setOptions":
				settings.clear();
				if (r.has("settings"))
					for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("settings").entrySet())
						if (DEFAULTS.containsKey(e.getKey()) && e.getValue().getAsString().matches("-?[0-9.]+"))
							settings.put(e.getKey(), e.getValue().getAsString());
						else
							System.err.println("engine: ignored option " + e);
				return m();
			case "compile":
				Model c = new Model(str(r, "xml"), ++systems);
				model = c.problems.isEmpty() ? c : null;
				ex = model == null ? null : new Explorer(model);
				return m("system", model == null ? null : c.json(), "problems", c.problems);
			case "compileLsc":
				return m("lsc", null, "problems", List.of());
			case "initialState":
				return sstate(explorer(r).sInit());
			case "transitions":
				List<Object> ts = new ArrayList<>();
				for (Object[] t : explorer(r).sSucc(state(r, false)))
					ts.add(m("edges", refs((List<Explorer.Pick>) t[0]), "target", sstate((Explorer.St) t[1]), "description",
						describe((List<Explorer.Pick>) t[0])));
				return ts;
			case "concreteInitial":
				return cstate(explorer(r).cInit());
			case "concreteSuccessors":
				return successors(explorer(r), r);
			case "trajectory":
				return trajectory(explorer(r), state(r, true), num(r.get("delay")));
			case "randomTransition": {
				List<Object[]> cs = explorer(r).cSucc(state(r, true), r.has("horizon") ? num(r.get("horizon")) : Double.POSITIVE_INFINITY);
				if (cs.isEmpty())
					throw new Refusal("eval", "no transition is enabled within the horizon");
				Object[] t = cs.get(ex.rnd.nextInt(cs.size()));
				return m("edges", refs((List<Explorer.Pick>) t[0]), "delay", ex.pickDelay(t, opt("--max-delay")));
			}
			case "setStrategy":
				return m();
			case "strategies":
				return List.of();
			case "strategy":
				throw new Refusal("engine", "no strategy named '" + str(r, "name") + "'");
			case "query":
				return query(id, explorer(r), str(r, "formula"));
			case "license", "leaseRequest", "leaseInstall":
				throw new Refusal("license", "this stand-in engine has no licence and cannot obtain one");
			case "licensee":
				return m("licensee", null);
			case "bye":
				return m();
			default:
				throw new Refusal("unsupported", "unknown command '" + cmd + "'");
		}
	}

	private static Explorer explorer(JsonObject r) {
		if (ex == null || r.has("systemId") && r.get("systemId").getAsInt() != model.id)
			throw new Refusal("protocol", ex == null ? "no system is compiled" : "system " + r.get("systemId") + " is not the compiled one");
		return ex;
	}

	// queries

	private static Object query(int id, Explorer x, String f) {
		running = id;
		try {
			event(id, "progressAvail", "avail", true);
			com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			event(id, "systemInfo", "cpus", Runtime.getRuntime().availableProcessors(), "mem", os.getTotalMemorySize() >> 10, "swap",
				os.getTotalSwapSpaceSize() >> 10);
			Matcher k = SIM.matcher(f);
			if (k.matches())
				return simulate(id, x, f, k);
			boolean ef = (k = EF.matcher(f)).matches();
			if (!ef && !(k = AG.matcher(f)).matches()) {
				for (String[] kind : KINDS)
					if (f.trim().matches("(?s)" + kind[0]))
						return failed(f, "formula kind " + kind[1] + " is not supported by the stand-in engine", null);
				return failed(f, "unknown formula kind (the stand-in engine knows E<>, A[] and simulate)", null);
			}
			Expr p;
			try {
				p = parse(f, k.end(1), k.end(2)).get(0);
				if (p.real)
					throw new Expr.Fail("clocks in queries are not supported by the stand-in engine", p.pos, p.end);
			} catch (Expr.Fail e) {
				return failed(f, e.getMessage(), e);
			}
			long start = System.currentTimeMillis();
			int diag = (int) opt("--diagnostic");
			List<Object[]> path = x.search(p, ef, diag == 2 ? 0 : (int) opt("--search-order"), (int) opt("--state-bound"),
				() -> cancelled.contains(id), w -> progress(id, w, start));
			progress(id, 0, start);
			boolean sat = ef == (path != null);
			String msg = sat ? "Property is satisfied." : "Property is not satisfied.";
			if (path == null && x.hit)
				msg = "The state bound (" + (int) opt("--state-bound") + ") was reached: property " + (ef ? "may not be" : "may be") + " satisfied.";
			String res = path == null && x.hit ? (ef ? "m" : "M") : sat ? "T" : "F";
			event(id, "feedback", "text", msg);
			if (path != null && diag != 0) {
				List<Object> steps = new ArrayList<>();
				for (Object[] s : path.subList(1, path.size()))
					steps.add(step(s));
				event(id, "length", "n", steps.size());
				event(id, "current", "n", steps.size());
				event(id, "trace", "kind", "symbolic", "result", res, "summary", msg, "trace",
					m("initial", sstate((Explorer.St) path.get(0)[1]), "steps", steps, "cycle", null));
			}
			return result(res, msg, List.of(), null);
		} catch (CancellationException e) {
			return result("N", "cancelled", List.of(), null);
		} catch (Expr.Fail e) {
			return failed(f, "evaluation error: " + e.getMessage(), null);
		} finally {
			running = -1;
		}
	}

	private static Object simulate(int id, Explorer x, String f, Matcher k) {
		double bound;
		List<Expr> es;
		try {
			Expr b = parse(f, k.start(1), k.end(1)).get(0);
			if (b.real)
				throw new Expr.Fail("the time bound must be a constant", b.pos, b.end);
			bound = b.ev(x.m.env());
			es = parse(f, k.start(3), k.end(3));
		} catch (Expr.Fail e) {
			return failed(f, e.getMessage(), e);
		}
		int n = k.group(2) != null ? Integer.parseInt(k.group(2)) : (int) opt("--runs");
		List<List<List<double[]>>> runs = new ArrayList<>();
		for (int r = 0; r < n; r++) {
			List<List<double[]>> pts = new ArrayList<>();
			es.forEach(_ -> pts.add(new ArrayList<>()));
			x.run(bound, es, pts, opt("--max-delay"), () -> cancelled.contains(id));
			runs.add(pts);
		}
		List<Object> plots = new ArrayList<>();
		for (int j = 0; j < es.size(); j++) {
			List<Object> series = new ArrayList<>();
			for (int r = 0; r < n; r++)
				series.add(m("title", "run " + (r + 1), "type", "line", "points", runs.get(r).get(j)));
			plots.add(m("title", f.substring(es.get(j).pos, es.get(j).end), "xLabel", "time", "yLabel", "value", "comments",
				List.of(n + " random runs up to time " + bound), "series", series));
		}
		String msg = "Simulation done: " + n + " runs.";
		event(id, "feedback", "text", msg);
		return result("T", msg, plots, null);
	}

	/** Comma-separated expressions of f[from, to), bound in the query scope; positions stay those in f. */
	private static List<Expr> parse(String f, int from, int to) {
		Expr.Parser p = new Expr.Parser(" ".repeat(from) + f.substring(from, to));
		List<Expr> r = new ArrayList<>();
		do
			r.add(p.expr(1).bind(model.qscope));
		while (p.eat(","));
		p.end();
		return r;
	}

	private static double opt(String name) {
		return Double.parseDouble(settings.getOrDefault(name, DEFAULTS.get(name)));
	}

	private static void progress(int id, int waiting, long start) {
		Runtime rt = Runtime.getRuntime();
		long cpu = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() / 1000000;
		event(id, "progress", "v", List.of(waiting, rt.totalMemory() >> 10, (rt.totalMemory() - rt.freeMemory()) >> 10,
			rt.freeMemory() >> 10, 0, 0, 0, cpu, 0, System.currentTimeMillis() - start));
	}

	private static Map<String, Object> result(String res, String msg, List<Object> plots, Object error) {
		String status = switch (res) {
			case "T" -> "Satisfied";
			case "F" -> "NotSatisfied";
			case "M" -> "MaybeSatisfied";
			case "m" -> "MaybeNotSatisfied";
			default -> "Unchecked";
		};
		return m("status", status, "result", res, "message", msg, "plots", plots, "strategy", null, "error", error);
	}

	/** An error result; located in the formula when e is given. */
	private static Map<String, Object> failed(String f, String msg, Expr.Fail e) {
		int[] a = Model.lc(e == null ? null : f, e == null ? -1 : e.pos), b = Model.lc(e == null ? null : f, e == null ? -1 : Math.max(e.pos, e.end));
		return result("E", msg, List.of(), m("kind", "eval", "message", msg, "path", "", "startLine", a[0], "startColumn", a[1],
			"endLine", b[0], "endColumn", e == null ? Integer.MAX_VALUE : b[1], "context", f));
	}

	// simulation

	private static Object successors(Explorer x, JsonObject r) {
		Explorer.St s = state(r, true);
		double h = r.has("horizon") ? num(r.get("horizon")) : Double.POSITIVE_INFINITY;
		if (r.has("edges")) {
			double d = num(r.get("delay"));
			List<String> want = new ArrayList<>();
			for (JsonElement e : r.getAsJsonArray("edges")) {
				JsonObject o = e.getAsJsonObject();
				want.add(key(o.get("process").getAsInt(), o.get("edge").getAsInt(), o.has("select") ? gson.fromJson(o.get("select"), int[].class) : new int[0]));
			}
			Explorer.St t = null;
			if (want.isEmpty())
				t = d <= x.maxDelay(s) + 1e-9 ? x.delay(s, d) : null;
			else
				for (Object[] c : x.cSucc(s, Double.POSITIVE_INFINITY))
					if (keys(c).equals(want.stream().sorted().toList()) && (double) c[1] <= d + 1e-9 && d <= (double) c[2] + 1e-9)
						t = x.apply(x.delay(s, d), picks(c));
			if (t == null)
				throw new Refusal("eval", "the chosen transition cannot be taken after a delay of " + d);
			s = t;
		}
		List<Object> ts = new ArrayList<>();
		for (Object[] c : x.cSucc(s, h))
			ts.add(m("edges", refs(picks(c)), "ranges", List.of(List.of(num((double) c[1]), num((double) c[2]))), "status", 0,
				"player", 0, "selectable", true, "description", describe(picks(c))));
		return m("state", cstate(s), "transitions", ts, "maxDelay", num(x.maxDelay(s)), "gantt", null);
	}

	@SuppressWarnings("unchecked")
	private static List<Explorer.Pick> picks(Object[] c) {
		return (List<Explorer.Pick>) c[0];
	}

	private static List<String> keys(Object[] c) {
		return picks(c).stream().map(k -> key(k.p(), k.e().idx, k.sel())).sorted().toList();
	}

	private static String key(int p, int e, int[] sel) {
		return p + ":" + e + java.util.Arrays.toString(sel);
	}

	private static Object trajectory(Explorer x, Explorer.St s, double d) {
		List<Object> series = new ArrayList<>();
		for (int i = 0; i < model.vars.size(); i++)
			series.add(m("title", model.vars.get(i), "type", "line", "points", List.of(List.of(s.time, s.vals[i]), List.of(s.time + d, s.vals[i]))));
		for (int i = 1; i < model.clocks.size(); i++)
			series.add(m("title", model.clocks.get(i), "type", "line", "points",
				List.of(List.of(s.time, s.cl[i]), List.of(s.time + d, s.cl[i] + d))));
		return m("title", "Trajectory", "xLabel", "time", "yLabel", "value", "comments", List.of(), "series", series);
	}

	// shapes

	private static Explorer.St state(JsonObject r, boolean concrete) {
		JsonObject o = r.getAsJsonObject("state");
		Explorer.St s = new Explorer.St();
		s.locs = gson.fromJson(o.get("locations"), int[].class);
		s.vals = gson.fromJson(o.get("vars"), int[].class);
		int n = model.clocks.size();
		if (concrete) {
			s.time = o.has("time") ? num(o.get("time")) : 0;
			s.cl = o.has("clocks") ? gson.fromJson(o.get("clocks"), double[].class) : new double[n];
		} else {
			s.lo = new int[n];
			s.hi = new int[n];
			int[][] dbm = o.has("dbm") && o.get("dbm").isJsonArray() ? gson.fromJson(o.get("dbm"), int[][].class) : null;
			for (int i = 1; i < n; i++) {
				s.lo[i] = dbm == null ? 0 : dbm[0][i];
				s.hi[i] = dbm == null ? Explorer.INF : dbm[i][0];
			}
		}
		if (s.locs.length != model.procs.size() || s.vals.length != model.vars.size() || concrete && s.cl.length != n)
			throw new Refusal("protocol", "the state does not fit the system");
		return s;
	}

	private static Object sstate(Explorer.St s) {
		List<String> cons = new ArrayList<>();
		int n = s.lo.length;
		int[][] dbm = new int[n][n];
		for (int i = 0; i < n; i++) {
			java.util.Arrays.fill(dbm[i], Explorer.INF);
			dbm[i][i] = 0;
			dbm[0][i] = s.lo[i];
			dbm[i][0] = s.hi[i];
			String c = model.clocks.get(i);
			if (i > 0)
				cons.add(s.lo[i] == s.hi[i] ? c + "==" + s.lo[i] : c + ">=" + s.lo[i]);
			if (i > 0 && s.hi[i] != Explorer.INF && s.lo[i] != s.hi[i])
				cons.add(c + "<=" + s.hi[i]);
		}
		return m("locations", s.locs, "vars", s.vals, "constraints", cons, "dbm", dbm);
	}

	private static Object cstate(Explorer.St s) {
		return m("time", s.time, "locations", s.locs, "vars", s.vals, "fpvars", new double[0], "clocks", s.cl);
	}

	private static Object step(Object[] s) {
		@SuppressWarnings("unchecked")
		List<Explorer.Pick> c = (List<Explorer.Pick>) s[0];
		return m("edges", refs(c), "target", sstate((Explorer.St) s[1]), "description", describe(c));
	}

	private static List<Object> refs(List<Explorer.Pick> c) {
		return c.stream().map(k -> (Object) m("process", k.p(), "edge", k.e().idx, "select", k.sel())).toList();
	}

	private static String describe(List<Explorer.Pick> c) {
		StringBuilder b = new StringBuilder();
		for (Explorer.Pick k : c) {
			Model.Proc p = model.procs.get(k.p());
			b.append(b.isEmpty() ? "" : ", ").append(p.name).append('.').append(p.locs.get(k.e().src)).append(" -> ")
				.append(p.name).append('.').append(p.locs.get(k.e().tgt));
		}
		return b.toString();
	}

	private static Object num(double d) {
		return Double.isInfinite(d) ? "inf" : d;
	}

	private static double num(JsonElement e) {
		return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? Double.POSITIVE_INFINITY : e.getAsDouble();
	}

	// framing

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static Map<String, Object> choice(String value, String display) {
		return m("value", value, "display", display);
	}

	private static String str(JsonObject r, String key) {
		return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsString() : null;
	}

	private static void event(int id, String name, Object... kv) {
		Map<String, Object> e = m("id", id, "event", name);
		e.putAll(m(kv));
		send(e);
	}

	private static synchronized void send(Object o) {
		out.println(gson.toJson(o));
	}
}
