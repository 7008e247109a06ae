// Stand-in for the external verification engine (see Server): the semantics of a compiled Model.
// Symbolic states are location vectors, values and an interval per clock (no zones); concrete states
// hold clock values. Breadth- or depth-first search and random runs.
package engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

final class Explorer {
	static final int INF = Integer.MAX_VALUE;

	static final class St {
		int[] locs, vals, lo, hi;
		double[] cl;
		double time;

		St copy() {
			St t = new St();
			t.locs = locs.clone();
			t.vals = vals.clone();
			t.lo = lo == null ? null : lo.clone();
			t.hi = hi == null ? null : hi.clone();
			t.cl = cl == null ? null : cl.clone();
			t.time = time;
			return t;
		}

		String key() {
			return Arrays.toString(locs) + Arrays.toString(vals) + Arrays.toString(lo) + Arrays.toString(hi);
		}
	}

	/** One edge of a process, with the values of its select variables. */
	record Pick(int p, Model.Edge e, int[] sel) {}

	final Model m;
	final Random rnd = new Random();
	/** Whether the last search stopped adding states at its bound. */
	boolean hit;

	Explorer(Model m) {
		this.m = m;
	}

	Expr.Env env(St s, int[] sel) {
		return new Expr.Env(s.vals, s.cl, s.locs, sel, m.vlo, m.vhi, false);
	}

	private boolean has(St s, boolean committed) {
		for (int p = 0; p < s.locs.length; p++)
			if (m.procs.get(p).committed.get(s.locs[p]) || !committed && m.procs.get(p).urgent.get(s.locs[p]))
				return true;
		return false;
	}

	private List<Pick> picks(St s, int p) {
		List<Pick> r = new ArrayList<>();
		for (Model.Edge e : m.procs.get(p).edges)
			if (e.src == s.locs[p])
				for (int[] sel : sels(e, 0, new int[e.sl.size()]))
					if (e.guard.stream().allMatch(g -> g.holds(env(s, sel))))
						r.add(new Pick(p, e, sel));
		return r;
	}

	private static List<int[]> sels(Model.Edge e, int i, int[] v) {
		if (i == v.length)
			return List.of(v.clone());
		List<int[]> r = new ArrayList<>();
		for (v[i] = e.sl.get(i); v[i] <= e.sh.get(i); v[i]++)
			r.addAll(sels(e, i + 1, v));
		return r;
	}

	/** The edge combinations whose data guards hold: single edges, channel pairs, broadcasts. */
	List<List<Pick>> combos(St s) {
		List<List<Pick>> out = new ArrayList<>(), all = new ArrayList<>();
		for (int p = 0; p < s.locs.length; p++)
			all.add(picks(s, p));
		for (List<Pick> ps : all)
			for (Pick a : ps) {
				if (a.e.chan < 0)
					out.add(List.of(a));
				if (a.e.chan < 0 || !a.e.send)
					continue;
				boolean bc = m.bcast.get(a.e.chan);
				List<List<Pick>> acc = List.of(List.of(a));
				for (List<Pick> qs : all) {
					List<Pick> rs = qs.stream().filter(r -> r.p != a.p && r.e.chan == a.e.chan && !r.e.send).toList();
					if (!bc)
						rs.forEach(r -> out.add(List.of(a, r)));
					else if (!rs.isEmpty()) {
						List<List<Pick>> n = new ArrayList<>();
						for (List<Pick> c : acc)
							for (Pick r : rs) {
								List<Pick> d = new ArrayList<>(c);
								d.add(r);
								n.add(d);
							}
						acc = n;
					}
				}
				if (bc)
					out.addAll(acc);
			}
		if (has(s, true))
			out.removeIf(c -> c.stream().noneMatch(k -> m.procs.get(k.p).committed.get(s.locs[k.p])));
		return out;
	}

	/** Whether the clock constraint holds for the clock values of a concrete state. */
	private boolean holds(Model.CA a, St s, int[] sel) {
		double v = s.cl[a.x()] - s.cl[a.y()], b = a.k().ev(env(s, sel));
		return a.op().contains("<") && v <= b + 1e-9 || a.op().contains(">") && v >= b - 1e-9 || a.op().equals("==") && Math.abs(v - b) < 1e-9;
	}

	/** Takes the edges (updates in order, then the targets); null when a target invariant fails. */
	St apply(St s, List<Pick> c) {
		St t = s.copy();
		double[] cl = t.cl;
		if (cl == null)
			Arrays.fill(cl = new double[m.clocks.size()], Double.NaN);
		for (Pick k : c)
			for (Expr u : k.e.upd)
				u.ev(new Expr.Env(t.vals, cl, t.locs, k.sel, m.vlo, m.vhi, false));
		for (Expr u : m.after)
			u.ev(new Expr.Env(t.vals, cl, t.locs, null, m.vlo, m.vhi, false));
		for (Pick k : c)
			t.locs[k.p] = k.e.tgt;
		if (t.cl == null)
			for (int i = 1; i < cl.length; i++)
				if (!Double.isNaN(cl[i]))
					t.lo[i] = t.hi[i] = (int) cl[i];
		for (int p = 0; p < t.locs.length; p++)
			for (Expr d : m.procs.get(p).inv.get(t.locs[p]))
				if (!d.holds(env(t, null)))
					return null;
		if (t.cl != null)
			for (int p = 0; p < t.locs.length; p++)
				for (Model.CA a : m.procs.get(p).invC.get(t.locs[p]))
					if (!holds(a, t, null))
						return null;
		return t;
	}

	// symbolic

	St sInit() {
		St s = new St();
		s.locs = m.procs.stream().mapToInt(p -> p.init).toArray();
		s.vals = m.env().vals();
		s.lo = new int[m.clocks.size()];
		s.hi = new int[m.clocks.size()];
		close(s);
		return s;
	}

	private boolean restrict(St t, Model.CA a, int[] sel, St src) {
		if (a.y() != 0)
			return true;
		int k = (int) a.k().ev(env(src, sel)), x = a.x();
		if (!a.op().startsWith(">"))
			t.hi[x] = Math.min(t.hi[x], k);
		if (!a.op().startsWith("<"))
			t.lo[x] = Math.max(t.lo[x], k);
		return t.lo[x] <= t.hi[x];
	}

	/** Lets time pass (unless urgent or committed), applies the invariants and extrapolates. */
	private boolean close(St t) {
		if (!has(t, false))
			Arrays.fill(t.hi, 1, t.hi.length, INF);
		for (int p = 0; p < t.locs.length; p++)
			for (Model.CA a : m.procs.get(p).invC.get(t.locs[p]))
				if (!restrict(t, a, null, t))
					return false;
		for (int i = 1; i < t.lo.length; i++) {
			t.lo[i] = Math.min(t.lo[i], m.max + 1);
			if (t.hi[i] > m.max)
				t.hi[i] = INF;
		}
		return true;
	}

	/** Successors of a symbolic state: {edges, target}. */
	List<Object[]> sSucc(St s) {
		List<Object[]> out = new ArrayList<>();
		for (List<Pick> c : combos(s)) {
			St g = s.copy();
			boolean ok = true;
			for (Pick k : c)
				for (Model.CA a : k.e.cg)
					ok &= restrict(g, a, k.sel, s);
			St t = ok ? apply(g, c) : null;
			if (t != null && close(t))
				out.add(new Object[] {c, t});
		}
		return out;
	}

	/** Searches a state where pred equals goal; the path from the initial state as {edges, state}, or null. */
	@SuppressWarnings("unchecked")
	List<Object[]> search(Expr pred, boolean goal, int order, int bound, BooleanSupplier stop, IntConsumer progress) {
		List<St> sts = new ArrayList<>(List.of(sInit()));
		List<Integer> par = new ArrayList<>(List.of(-1));
		List<List<Pick>> via = new ArrayList<>(Collections.singletonList(null));
		Map<String, Integer> seen = new HashMap<>(Map.of(sts.get(0).key(), 0));
		Deque<Integer> wait = new ArrayDeque<>(List.of(0));
		hit = false;
		for (int n = 1; !wait.isEmpty(); n++) {
			if (stop.getAsBoolean())
				throw new CancellationException();
			if (n % 1000 == 0)
				progress.accept(wait.size());
			int i = order == 0 ? wait.pollFirst() : wait.pollLast();
			St s = sts.get(i);
			List<Object[]> next = sSucc(s);
			if (pred.holds(new Expr.Env(s.vals, null, s.locs, null, m.vlo, m.vhi, next.isEmpty())) == goal) {
				List<Object[]> path = new ArrayList<>();
				for (int j = i; j >= 0; j = par.get(j))
					path.add(0, new Object[] {via.get(j), sts.get(j)});
				return path;
			}
			if (order == 2)
				Collections.shuffle(next, rnd);
			for (Object[] x : next) {
				St t = (St) x[1];
				if (seen.containsKey(t.key()))
					continue;
				if (sts.size() >= bound) {
					hit = true;
					continue;
				}
				seen.put(t.key(), sts.size());
				wait.add(sts.size());
				sts.add(t);
				par.add(i);
				via.add((List<Pick>) x[0]);
			}
		}
		return null;
	}

	// concrete

	St cInit() {
		St s = new St();
		s.locs = m.procs.stream().mapToInt(p -> p.init).toArray();
		s.vals = m.env().vals();
		s.cl = new double[m.clocks.size()];
		return s;
	}

	double maxDelay(St s) {
		if (has(s, false))
			return 0;
		double d = Double.POSITIVE_INFINITY;
		for (int p = 0; p < s.locs.length; p++)
			for (Model.CA a : m.procs.get(p).invC.get(s.locs[p]))
				if (a.y() == 0 && !a.op().startsWith(">"))
					d = Math.min(d, a.k().ev(env(s, null)) - s.cl[a.x()]);
		return Math.max(0, d);
	}

	/** Enabled transitions of a concrete state with their delay interval: {edges, lo, hi}. */
	List<Object[]> cSucc(St s, double horizon) {
		List<Object[]> out = new ArrayList<>();
		double md = Math.min(maxDelay(s), horizon);
		for (List<Pick> c : combos(s)) {
			double lo = 0, hi = md;
			for (Pick k : c)
				for (Model.CA a : k.e.cg) {
					double v = s.cl[a.x()] - s.cl[a.y()], b = a.k().ev(env(s, k.sel));
					if (a.y() != 0 && !holds(a, s, k.sel))
						hi = -1;
					else if (a.y() == 0 && !a.op().startsWith(">"))
						hi = Math.min(hi, b - v);
					if (a.y() == 0 && !a.op().startsWith("<"))
						lo = Math.max(lo, b - v);
				}
			// The targets' invariants bound the delay too, for a clock that still grows with it after the updates
			// (its updated value differs when the edges are taken one time unit earlier).
			St t = apply(delay(s, lo), c), e = apply(delay(s, lo - 1), c);
			if (t == null)
				continue;
			for (int p = 0; p < t.locs.length; p++)
				for (Model.CA a : m.procs.get(p).invC.get(t.locs[p]))
					if (a.y() == 0 && !a.op().startsWith(">") && (e == null || e.cl[a.x()] != t.cl[a.x()]))
						hi = Math.min(hi, lo + a.k().ev(env(t, null)) - t.cl[a.x()]);
			if (lo <= hi + 1e-9)
				out.add(new Object[] {c, lo, Math.max(lo, hi)});
		}
		return out;
	}

	St delay(St s, double d) {
		St t = s.copy();
		t.time += d;
		for (int i = 1; i < t.cl.length; i++)
			t.cl[i] += d;
		return t;
	}

	/** A uniform delay in [lo, hi], at most maxRand past lo. */
	double pickDelay(Object[] t, double maxRand) {
		double lo = (double) t[1], hi = Math.min((double) t[2], lo + maxRand);
		return lo + rnd.nextDouble() * (hi - lo);
	}

	/** One random run up to time bound: each expression's value after every delay and every step. */
	@SuppressWarnings("unchecked")
	void run(double bound, List<Expr> exprs, List<List<double[]>> pts, double maxRand, BooleanSupplier stop) {
		St s = cInit();
		record(s, exprs, pts);
		for (int steps = 0; s.time < bound && steps < 100000; steps++) {
			if (stop.getAsBoolean())
				throw new CancellationException();
			List<Object[]> ts = cSucc(s, bound - s.time);
			if (ts.isEmpty()) {
				record(delay(s, Math.min(maxDelay(s), bound - s.time)), exprs, pts);
				return;
			}
			Object[] t = ts.get(rnd.nextInt(ts.size()));
			St d = delay(s, pickDelay(t, maxRand));
			record(d, exprs, pts);
			if ((s = apply(d, (List<Pick>) t[0])) == null)
				return;
			record(s, exprs, pts);
		}
	}

	private void record(St s, List<Expr> exprs, List<List<double[]>> pts) {
		for (int j = 0; j < exprs.size(); j++)
			pts.get(j).add(new double[] {s.time, exprs.get(j).ev(env(s, null))});
	}
}
