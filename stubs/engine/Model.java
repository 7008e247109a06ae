// Stand-in for the external verification engine (see Server): compiles an nta document (the classic
// XML format) into processes, variables, clocks and channels, and collects problems by XPath.
package engine;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class Model {
	/** A clock constraint x - y op k (y = 0 is the reference clock t(0)). */
	record CA(int x, int y, String op, Expr k) {}

	record Type(char kind, boolean cst, boolean bcast, int lo, int hi) {}

	static final class Edge {
		int idx, src, tgt, chan = -1;
		boolean send;
		String path;
		final List<Expr> guard = new ArrayList<>(), upd = new ArrayList<>();
		final List<CA> cg = new ArrayList<>();
		final List<Integer> sl = new ArrayList<>(), sh = new ArrayList<>();
	}

	static final class Proc {
		final String name, path;
		final Map<String, Expr> sc, own = new LinkedHashMap<>();
		final List<String> locs = new ArrayList<>();
		final List<Boolean> urgent = new ArrayList<>(), committed = new ArrayList<>();
		final List<List<Expr>> inv = new ArrayList<>();
		final List<List<CA>> invC = new ArrayList<>();
		final List<Edge> edges = new ArrayList<>();
		int init;

		Proc(String name, String path, Map<String, Expr> sc) {
			this.name = name;
			this.path = path;
			this.sc = sc;
		}
	}

	private static final Set<String> CMP = Set.of("<", "<=", ">", ">=", "==");
	final int id;
	final List<Map<String, Object>> problems = new ArrayList<>();
	private final Set<String> seen = new HashSet<>();
	final List<String> vars = new ArrayList<>(), clocks = new ArrayList<>(List.of("t(0)")), chans = new ArrayList<>();
	final List<Integer> lo = new ArrayList<>(), hi = new ArrayList<>(), ini = new ArrayList<>();
	final List<Boolean> bcast = new ArrayList<>();
	final Map<String, Expr> globals = new HashMap<>(), qscope = new HashMap<>();
	final List<Proc> procs = new ArrayList<>();
	/** The global after_update block: updates applied after every transition. */
	final List<Expr> after = new ArrayList<>();
	private final Map<String, Object[]> insts = new HashMap<>();
	private final List<Expr.Tok> system = new ArrayList<>();
	int[] vlo, vhi;
	/** The largest constant that a clock is compared with. */
	int max;

	Model(String xml, int id) {
		this.id = id;
		Element nta;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			nta = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			problem("/nta", null, -1, -1, "the document cannot be read: " + e.getMessage());
			return;
		}
		decls(text(nta, "declaration"), "/nta/declaration", globals, null, false);
		String sys = text(nta, "system");
		decls(sys, "/nta/system", globals, null, true);
		qscope.putAll(globals);
		qscope.put("deadlock", Expr.sym('d', 0, 0, 0));
		if (system.isEmpty())
			problem("/nta/system", sys, -1, -1, "no 'system' line");
		for (Expr.Tok n : system)
			if (procs.stream().anyMatch(p -> p.name.equals(n.s())))
				problem("/nta/system", sys, n.pos(), n.end(), "process '" + n.s() + "' is listed twice");
			else
				instantiate(n, sys, kids(nta, "template"));
		vlo = lo.stream().mapToInt(Integer::intValue).toArray();
		vhi = hi.stream().mapToInt(Integer::intValue).toArray();
	}

	Expr.Env env() {
		return new Expr.Env(ini.stream().mapToInt(Integer::intValue).toArray(), null, null, null, null, null, false);
	}

	@SuppressWarnings("unchecked")
	private void instantiate(Expr.Tok n, String sys, List<Element> ts) {
		Object[] in = insts.get(n.s());
		Expr.Tok tn = in == null ? n : (Expr.Tok) in[0];
		int ti = 0;
		while (ti < ts.size() && !text(ts.get(ti), "name").trim().equals(tn.s()))
			ti++;
		if (ti == ts.size()) {
			problem("/nta/system", sys, tn.pos(), tn.end(), "unknown template or process '" + tn.s() + "'");
			return;
		}
		Element te = ts.get(ti);
		String tp = "/nta/template[" + (ti + 1) + "]";
		Proc pr = new Proc(n.s(), tp, new HashMap<>(globals));
		int pi = procs.size();
		procs.add(pr);
		params(pr, text(te, "parameter"), tp + "/parameter", in == null ? List.of() : (List<Expr>) in[1], sys, tn);
		decls(text(te, "declaration"), tp + "/declaration", pr.sc, pr, false);
		Map<String, Integer> ids = new HashMap<>();
		List<Element> ls = kids(te, "location");
		for (int j = 0; j < ls.size(); j++) {
			Element l = ls.get(j);
			String name = text(l, "name").trim();
			ids.put(l.getAttribute("id"), j);
			pr.locs.add(name.isEmpty() ? l.getAttribute("id") : name);
			if (!name.isEmpty())
				qscope.put(pr.name + "." + name, Expr.sym('l', pi, j, 0));
			pr.urgent.add(!kids(l, "urgent").isEmpty());
			pr.committed.add(!kids(l, "committed").isEmpty());
			List<Expr> d = new ArrayList<>();
			List<CA> cs = new ArrayList<>();
			parse(label(l, "invariant"), tp + "/location[" + (j + 1) + "]/label[@kind='invariant']", p -> {
				constraint(p.expr(1), pr.sc, d, cs);
				p.end();
			});
			pr.inv.add(d);
			pr.invC.add(cs);
		}
		List<Element> init = kids(te, "init");
		Integer i0 = init.isEmpty() ? null : ids.get(init.get(0).getAttribute("ref"));
		if (i0 == null)
			problem(tp, null, -1, -1, "the template has no initial location");
		pr.init = i0 == null ? 0 : i0;
		List<Element> es = kids(te, "transition");
		for (int j = 0; j < es.size(); j++)
			edge(pr, es.get(j), tp + "/transition[" + (j + 1) + "]", ids);
		for (Map.Entry<String, Expr> o : pr.own.entrySet())
			qscope.put(pr.name + "." + o.getKey(), o.getValue());
	}

	private void edge(Proc pr, Element el, String ep, Map<String, Integer> ids) {
		List<Element> s = kids(el, "source"), t = kids(el, "target");
		Integer src = s.isEmpty() ? null : ids.get(s.get(0).getAttribute("ref"));
		Integer tgt = t.isEmpty() ? null : ids.get(t.get(0).getAttribute("ref"));
		// A transition that starts or ends at a branchpoint finds no location id here, so it is
		// reported and dropped, while the imitated engine accepts branchpoints.
		if (src == null || tgt == null) {
			problem(ep, null, -1, -1, "the edge does not join two locations (the stand-in engine supports no branchpoints)");
			return;
		}
		Edge e = new Edge();
		e.idx = pr.edges.size();
		e.src = src;
		e.tgt = tgt;
		e.path = ep;
		pr.edges.add(e);
		Map<String, Expr> sc = new HashMap<>(pr.sc);
		String lp = ep + "/label[@kind='";
		parse(label(el, "select"), lp + "select']", p -> {
			do {
				Expr.Tok n = p.ident();
				p.expect(":");
				Type ty = type(p, pr.sc);
				if (ty.kind != 'v' || ty.cst)
					throw p.fail("an integer range expected");
				sc.put(n.s(), Expr.sym('s', e.sl.size(), 0, 0));
				e.sl.add(ty.lo);
				e.sh.add(ty.hi);
			} while (p.eat(","));
			p.end();
		});
		parse(label(el, "guard"), lp + "guard']", p -> {
			constraint(p.expr(1), sc, e.guard, e.cg);
			p.end();
		});
		parse(label(el, "synchronisation"), lp + "synchronisation']", p -> {
			Expr.Tok c = p.ident();
			Expr ch = sc.get(c.s());
			if (ch == null || ch.kind != 'h')
				throw new Expr.Fail("'" + c.s() + "' is not a channel", c.pos(), c.end());
			e.chan = ch.idx;
			e.send = p.eat("!");
			if (!e.send)
				p.expect("?");
			p.end();
		});
		parse(label(el, "assignment"), lp + "assignment']", p -> {
			do {
				Expr u = p.expr(0).bind(sc);
				if (u.real && !((u.op.equals("=") || u.op.equals(":=")) && u.a.kind == 'c' && !u.b.real))
					throw new Expr.Fail("the stand-in engine supports clocks in updates only as resets 'x = e'", u.pos, u.end);
				e.upd.add(u);
			} while (p.eat(","));
			p.end();
		});
	}

	private void params(Proc pr, String text, String path, List<Expr> args, String sys, Expr.Tok at) {
		int k = 0;
		try {
			Expr.Parser p = new Expr.Parser(text);
			while (!p.atEnd()) {
				Type ty = type(p, globals);
				boolean ref = p.eat("&");
				Expr.Tok n = p.ident();
				if (!p.atEnd())
					p.expect(",");
				if (!ref && ty.kind != 'v')
					throw new Expr.Fail("a clock or channel parameter must be a reference (&)", n.pos(), n.end());
				if (k++ >= args.size())
					continue;
				Expr a = args.get(k - 1);
				try {
					if (ref) {
						Expr s = a.op.equals("id") ? globals.get(a.name) : null;
						if (s == null || s.kind != ty.kind)
							throw new Expr.Fail("'" + n.s() + "' needs a " + (ty.kind == 'v' ? "variable" : ty.kind == 'c' ? "clock" : "channel"), a.pos, a.end);
						pr.sc.put(n.s(), s);
					} else
						declare(ty, n, value(a, globals), pr.sc, pr);
				} catch (Expr.Fail f) {
					problem("/nta/system", sys, f.pos, f.end, f.getMessage());
				}
			}
		} catch (Expr.Fail f) {
			problem(path, text, f.pos, f.end, f.getMessage());
		}
		if (k != args.size())
			problem("/nta/system", sys, at.pos(), at.end(), "'" + at.s() + "' takes " + k + " argument(s), not " + args.size());
	}

	private void decls(String text, String path, Map<String, Expr> sc, Proc pr, boolean sys) {
		Expr.Parser p = new Expr.Parser(text);
		while (!p.atEnd()) {
			int at = p.i;
			try {
				statement(p, sc, pr, sys);
			} catch (Expr.Fail f) {
				problem(path, text, f.pos, f.end, f.getMessage());
				p.i = at;
				p.skip();
			}
		}
	}

	private void statement(Expr.Parser p, Map<String, Expr> sc, Proc pr, boolean sys) {
		if (sys && p.eat("system")) {
			do
				system.add(p.ident());
			while (p.eat(",") || p.eat("<"));
			p.expect(";");
			return;
		}
		if (sys && p.peek().t() == 'i' && p.t.get(p.i + 1).s().equals("=")) {
			Expr.Tok n = p.ident();
			p.expect("=");
			Expr.Tok tn = p.ident();
			List<Expr> args = new ArrayList<>();
			if (p.eat("(") && !p.eat(")")) {
				do
					args.add(p.expr(1));
				while (p.eat(","));
				p.expect(")");
			}
			p.expect(";");
			insts.put(n.s(), new Object[] {tn, args});
			return;
		}
		if (pr == null && p.eat("after_update")) {
			p.expect("{");
			do
				after.add(p.expr(0).bind(sc));
			while (p.eat(","));
			p.expect("}");
			p.eat(";");
			return;
		}
		Type ty = type(p, sc);
		do {
			Expr.Tok n = p.ident();
			// Function and array declarations are reported as problems here, though the imitated
			// engine allows them.
			if (p.is("(") || p.is("["))
				throw new Expr.Fail((p.is("(") ? "functions" : "arrays") + " are not supported by the stand-in engine", n.pos(), n.end());
			declare(ty, n, p.eat("=") ? value(p.expr(1), sc) : null, sc, pr);
		} while (p.eat(","));
		p.expect(";");
	}

	private Type type(Expr.Parser p, Map<String, Expr> sc) {
		boolean cst = false, bc = false;
		// The urgent qualifier is read and then dropped, so an urgent channel behaves as an
		// ordinary one here. In the imitated engine, an enabled urgent channel forbids delay.
		for (; p.is("const") || p.is("urgent") || p.is("broadcast") || p.is("meta"); p.i++) {
			cst |= p.is("const");
			bc |= p.is("broadcast");
		}
		Expr.Tok t = p.ident();
		switch (t.s()) {
			case "int":
				if (!p.eat("["))
					return new Type('v', cst, bc, -32768, 32767);
				int l = value(p.expr(1), sc);
				p.expect(",");
				int h = value(p.expr(1), sc);
				p.expect("]");
				return new Type('v', cst, bc, l, h);
			case "bool":
				return new Type('v', cst, bc, 0, 1);
			case "clock":
				return new Type('c', cst, bc, 0, 0);
			case "chan":
				return new Type('h', cst, bc, 0, 0);
			// Only int, bool, clock and chan are known here. Other types of the imitated engine,
			// such as double or typedef names, give a problem.
			default:
				throw new Expr.Fail("'" + t.s() + "' is not a type the stand-in engine supports", t.pos(), t.end());
		}
	}

	private void declare(Type ty, Expr.Tok n, Integer v, Map<String, Expr> sc, Proc pr) {
		Expr s;
		String q = pr == null ? n.s() : pr.name + "." + n.s();
		if (ty.kind == 'v' && (v == null ? 0 : v) < ty.lo || ty.kind == 'v' && (v == null ? 0 : v) > ty.hi)
			throw new Expr.Fail("the value of '" + n.s() + "' is outside [" + ty.lo + "," + ty.hi + "]", n.pos(), n.end());
		if (ty.cst) {
			if (v == null)
				throw new Expr.Fail("constant '" + n.s() + "' needs a value", n.pos(), n.end());
			s = Expr.sym('k', 0, 0, v);
		} else if (ty.kind == 'v') {
			s = Expr.sym('v', vars.size(), 0, 0);
			vars.add(q);
			lo.add(ty.lo);
			hi.add(ty.hi);
			ini.add(v == null ? 0 : v);
		} else if (ty.kind == 'c') {
			s = Expr.sym('c', clocks.size(), 0, 0);
			clocks.add(q);
		} else {
			s = Expr.sym('h', chans.size(), 0, 0);
			chans.add(q);
			bcast.add(ty.bcast);
		}
		sc.put(n.s(), s);
		if (pr != null)
			pr.own.put(n.s(), s);
	}

	private int value(Expr e, Map<String, Expr> sc) {
		if (e.bind(sc).real)
			throw new Expr.Fail("a clock is not a constant", e.pos, e.end);
		return (int) e.ev(env());
	}

	/** Splits a guard or an invariant into its data part and its clock constraints. */
	private void constraint(Expr x, Map<String, Expr> sc, List<Expr> data, List<CA> cs) {
		List<Expr> all = new ArrayList<>();
		Expr.conjuncts(x.bind(sc), all);
		for (Expr c : all)
			if (!c.real)
				data.add(c);
			else
				cs.add(atom(c));
	}

	private CA atom(Expr x) {
		Expr.Fail f = new Expr.Fail("the stand-in engine supports clocks only in conjunctions of 'x op e' and 'x - y op e'", x.pos, x.end);
		if (!CMP.contains(x.op))
			throw f;
		Expr l = x.a, r = x.b;
		String op = x.op;
		if (r.real && !l.real) {
			l = x.b;
			r = x.a;
			op = op.replace('<', '#').replace('>', '<').replace('#', '>');
		}
		if (r.real)
			throw f;
		int cx, cy = 0;
		if (l.op.equals("id"))
			cx = l.idx;
		else if (l.op.equals("-") && l.a.op.equals("id") && l.a.kind == 'c' && l.b.op.equals("id") && l.b.kind == 'c') {
			cx = l.a.idx;
			cy = l.b.idx;
		} else
			throw f;
		try {
			max = Math.max(max, (int) r.ev(env()));
		} catch (RuntimeException e) {
			max = Math.max(max, 1000);
		}
		return new CA(cx, cy, op, r);
	}

	private void parse(String text, String path, Consumer<Expr.Parser> f) {
		if (text.isBlank())
			return;
		try {
			f.accept(new Expr.Parser(text));
		} catch (Expr.Fail e) {
			problem(path, text, e.pos, e.end, e.getMessage());
		}
	}

	private void problem(String path, String text, int pos, int end, String msg) {
		int[] a = lc(text, pos), b = lc(text, Math.max(pos, end));
		if (seen.add(path + a[0] + ":" + a[1] + msg))
			problems.add(Server.m("type", "error", "path", path, "startLine", a[0], "startColumn", a[1], "endLine", b[0],
				"endColumn", b[1], "message", msg));
	}

	/** One-based line and column of an offset, or zeros when there is none. */
	static int[] lc(String s, int pos) {
		if (s == null || pos < 0)
			return new int[] {0, 0};
		int l = 1, c = 1;
		for (int i = 0; i < pos && i < s.length(); i++)
			if (s.charAt(i) == '\n') {
				l++;
				c = 1;
			} else
				c++;
		return new int[] {l, c};
	}

	private static List<Element> kids(Element e, String tag) {
		List<Element> r = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element k && k.getTagName().equals(tag))
				r.add(k);
		return r;
	}

	private static String text(Element e, String tag) {
		List<Element> k = kids(e, tag);
		return k.isEmpty() ? "" : k.get(0).getTextContent();
	}

	private static String label(Element e, String kind) {
		for (Element l : kids(e, "label"))
			if (l.getAttribute("kind").equals(kind))
				return l.getTextContent();
		return "";
	}

	Map<String, Object> json() {
		List<Object> ps = new ArrayList<>();
		for (Proc p : procs) {
			List<String> ls = new ArrayList<>();
			for (int j = 1; j <= p.locs.size(); j++)
				ls.add(p.path + "/location[" + j + "]");
			ps.add(Server.m("name", p.name, "template", p.path, "locations", ls, "edges",
				p.edges.stream().map(e -> e.path).toList(), "initial", p.init));
		}
		return Server.m("systemId", id, "processes", ps, "variables", vars, "clocks", clocks, "methods",
			Server.m("symbolic", true, "concrete", true, "stochastic", true), "gantt", null);
	}
}
