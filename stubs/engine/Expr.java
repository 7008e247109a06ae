// Stand-in for the external verification engine (see Server): the expressions of declarations,
// guards, invariants, updates and queries; tokenizer, parser, name binding and evaluation.
package engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Expr {
	/** A syntax, name or evaluation error at the text offsets [pos, end). */
	static final class Fail extends RuntimeException {
		final int pos, end;

		Fail(String message, int pos, int end) {
			super(message);
			this.pos = pos;
			this.end = end;
		}
	}

	/** Token kinds: 'n' number, 'i' identifier, 'o' operator, 'e' end. */
	record Tok(String s, char t, int pos, int end) {}

	/** Values an expression reads and writes; sel holds the select values of one edge. */
	record Env(int[] vals, double[] cl, int[] locs, int[] sel, int[] lo, int[] hi, boolean dead) {}

	private static final String[] OPS = {"&&", "||", "==", "!=", "<=", ">=", "++", "--", "+=", "-=", "*=", "/=", "%=", ":="};
	static final Set<String> ASSIGN = Set.of("=", ":=", "+=", "-=", "*=", "/=", "%=");
	private static final Map<String, Integer> BIN = Map.ofEntries(Map.entry("imply", 1), Map.entry("or", 2),
		Map.entry("and", 3), Map.entry("||", 6), Map.entry("&&", 7), Map.entry("==", 8), Map.entry("!=", 8),
		Map.entry("<", 9), Map.entry("<=", 9), Map.entry(">", 9), Map.entry(">=", 9), Map.entry("+", 10),
		Map.entry("-", 10), Map.entry("*", 11), Map.entry("/", 11), Map.entry("%", 11));

	final String op;
	final int pos;
	int end;
	Expr a, b, c;
	String name;
	/** After binding a name: 'v' variable, 'c' clock, 'h' channel, 'k' constant, 's' select, 'l' location, 'd' deadlock. */
	char kind;
	int idx, idx2;
	double val;
	/** Whether a clock occurs in it. */
	boolean real;

	Expr(String op, int pos, int end, Expr a, Expr b, Expr c) {
		this.op = op;
		this.pos = pos;
		this.end = end;
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/** A symbol that a scope maps a name to. */
	static Expr sym(char kind, int idx, int idx2, double val) {
		Expr e = new Expr("id", -1, -1, null, null, null);
		e.kind = kind;
		e.idx = idx;
		e.idx2 = idx2;
		e.val = val;
		return e;
	}

	static List<Tok> tokens(String s) {
		List<Tok> r = new ArrayList<>();
		int i = 0, n = s.length();
		while (i < n) {
			char ch = s.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(ch)) {
				i++;
				continue;
			} else if (s.startsWith("//", i)) {
				j = s.indexOf('\n', i);
				i = j < 0 ? n : j;
				continue;
			} else if (s.startsWith("/*", i)) {
				j = s.indexOf("*/", i + 2);
				i = j < 0 ? n : j + 2;
				continue;
			} else if (Character.isDigit(ch)) {
				while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.' && j + 1 < n && Character.isDigit(s.charAt(j + 1))))
					j++;
				r.add(new Tok(s.substring(i, j), 'n', i, j));
			} else if (Character.isLetter(ch) || ch == '_') {
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
					j++;
				r.add(new Tok(s.substring(i, j), 'i', i, j));
			} else {
				String o = String.valueOf(ch);
				for (String x : OPS)
					if (s.startsWith(x, i)) {
						o = x;
						break;
					}
				j = i + o.length();
				r.add(new Tok(o, 'o', i, j));
			}
			i = j;
		}
		r.add(new Tok("", 'e', n, n));
		return r;
	}

	static final class Parser {
		final List<Tok> t;
		int i;

		Parser(String s) {
			t = tokens(s);
		}

		Tok peek() {
			return t.get(i);
		}

		boolean is(String s) {
			return peek().t != 'n' && peek().s.equals(s);
		}

		boolean eat(String s) {
			if (!is(s))
				return false;
			i++;
			return true;
		}

		void expect(String s) {
			if (!eat(s))
				throw fail("'" + s + "' expected");
		}

		Fail fail(String m) {
			Tok k = peek();
			return new Fail(k.t == 'e' ? m + " at the end" : m + ", found '" + k.s + "'", k.pos, k.end);
		}

		Tok ident() {
			if (peek().t != 'i')
				throw fail("name expected");
			return t.get(i++);
		}

		boolean atEnd() {
			return peek().t == 'e';
		}

		void end() {
			if (!atEnd())
				throw fail("unexpected text");
		}

		/** Skips past the current statement: to after a ';' or a closing '}' at brace depth zero. */
		void skip() {
			int depth = 0;
			while (!atEnd()) {
				String s = t.get(i++).s;
				if (s.equals("{"))
					depth++;
				else if (s.equals("}") && --depth <= 0 || s.equals(";") && depth == 0)
					return;
			}
		}

		Expr expr(int min) {
			Expr l = unary();
			while (true) {
				Tok o = peek();
				Integer p = o.t == 'n' ? null : BIN.get(o.s);
				if (o.t == 'o' && ASSIGN.contains(o.s) && min <= 0) {
					i++;
					l = new Expr(o.s, l.pos, 0, l, expr(0), null).to(this);
				} else if (o.s.equals("?") && min <= 5) {
					i++;
					Expr m = expr(1);
					expect(":");
					l = new Expr("?", l.pos, 0, l, m, expr(5)).to(this);
				} else if (p != null && p >= min) {
					i++;
					l = new Expr(o.s, l.pos, 0, l, expr(p + 1), null).to(this);
				} else
					return l;
			}
		}

		private Expr unary() {
			Tok k = peek();
			if (eat("not"))
				return new Expr("!", k.pos, 0, expr(4), null, null).to(this);
			if (eat("!") || eat("-") || eat("++") || eat("--"))
				return new Expr(k.s.equals("-") ? "neg" : k.s, k.pos, 0, unary(), null, null).to(this);
			if (eat("+"))
				return unary();
			Expr e;
			if (k.t == 'n') {
				i++;
				e = new Expr("num", k.pos, k.end, null, null, null);
				e.val = Double.parseDouble(k.s);
			} else if (eat("(")) {
				e = expr(0);
				expect(")");
			} else if (k.t == 'i') {
				i++;
				e = new Expr("id", k.pos, k.end, null, null, null);
				e.name = k.s;
				if (k.s.equals("true") || k.s.equals("false")) {
					e = new Expr("num", k.pos, k.end, null, null, null);
					e.val = k.s.equals("true") ? 1 : 0;
				}
				while (eat("."))
					e = named(e.pos, e.name + "." + ident().s);
				// Function calls and arrays stop the parse with a Fail here, while the engine this
				// imitates accepts both in expressions.
				if (is("(") || is("["))
					throw new Fail((is("(") ? "function calls" : "arrays") + " are not supported by the stand-in engine", k.pos, peek().end);
			} else
				throw fail("expression expected");
			while (is("++") || is("--"))
				e = new Expr(t.get(i++).s, e.pos, 0, e, null, null).to(this);
			return e;
		}

		private Expr named(int pos, String n) {
			Expr e = new Expr("id", pos, t.get(i - 1).end, null, null, null);
			e.name = n;
			return e;
		}
	}

	/** Ends this node at the parser's last token. */
	private Expr to(Parser p) {
		end = p.t.get(p.i - 1).end;
		return this;
	}

	/** Resolves the names through the scope; marks clock use. */
	Expr bind(Map<String, Expr> scope) {
		if (op.equals("id")) {
			Expr s = scope.get(name);
			if (s == null)
				throw new Fail("unknown name '" + name + "'", pos, end);
			kind = s.kind;
			idx = s.idx;
			idx2 = s.idx2;
			val = s.val;
			real = kind == 'c';
			if (kind == 'h')
				throw new Fail("channel '" + name + "' used as a value", pos, end);
			return this;
		}
		for (Expr x : new Expr[] {a, b, c})
			if (x != null)
				real |= x.bind(scope).real;
		if ((ASSIGN.contains(op) || op.equals("++") || op.equals("--")) && a.kind != 'v' && a.kind != 'c')
			throw new Fail("this cannot be assigned", a.pos, a.end);
		return this;
	}

	boolean assigns() {
		return ASSIGN.contains(op) || op.equals("++") || op.equals("--");
	}

	boolean holds(Env e) {
		return ev(e) != 0;
	}

	double ev(Env e) {
		return switch (op) {
			case "num" -> val;
			case "id" -> switch (kind) {
				case 'v' -> e.vals[idx];
				case 'c' -> e.cl[idx];
				case 's' -> e.sel[idx];
				case 'l' -> e.locs[idx] == idx2 ? 1 : 0;
				case 'd' -> e.dead ? 1 : 0;
				default -> val;
			};
			case "!" -> a.holds(e) ? 0 : 1;
			case "neg" -> -a.ev(e);
			case "&&", "and" -> a.holds(e) && b.holds(e) ? 1 : 0;
			case "||", "or" -> a.holds(e) || b.holds(e) ? 1 : 0;
			case "imply" -> !a.holds(e) || b.holds(e) ? 1 : 0;
			case "?" -> a.holds(e) ? b.ev(e) : c.ev(e);
			case "==" -> a.ev(e) == b.ev(e) ? 1 : 0;
			case "!=" -> a.ev(e) != b.ev(e) ? 1 : 0;
			case "<" -> a.ev(e) < b.ev(e) ? 1 : 0;
			case "<=" -> a.ev(e) <= b.ev(e) ? 1 : 0;
			case ">" -> a.ev(e) > b.ev(e) ? 1 : 0;
			case ">=" -> a.ev(e) >= b.ev(e) ? 1 : 0;
			case "++", "--" -> set(e, a.ev(e) + (op.equals("++") ? 1 : -1));
			case "=", ":=" -> set(e, b.ev(e));
			default -> {
				double x = a.ev(e), y = b.ev(e);
				String o = op.endsWith("=") ? op.substring(0, 1) : op;
				if ((o.equals("/") || o.equals("%")) && y == 0)
					throw new Fail("division by zero", pos, end);
				double r = switch (o) {
					case "+" -> x + y;
					case "-" -> x - y;
					case "*" -> x * y;
					case "/" -> real ? x / y : (long) (x / y);
					default -> x % y;
				};
				yield op.endsWith("=") ? set(e, r) : r;
			}
		};
	}

	private double set(Env e, double v) {
		if (a.kind == 'c') {
			e.cl[a.idx] = v;
			return v;
		}
		long x = (long) v;
		if (x < e.lo[a.idx] || x > e.hi[a.idx])
			throw new Fail("value " + x + " of '" + a.name + "' is outside [" + e.lo[a.idx] + "," + e.hi[a.idx] + "]", pos, end);
		return e.vals[a.idx] = (int) x;
	}

	/** The conjuncts of a guard or an invariant. */
	static void conjuncts(Expr x, List<Expr> out) {
		if (x.op.equals("&&") || x.op.equals("and")) {
			conjuncts(x.a, out);
			conjuncts(x.b, out);
		} else
			out.add(x);
	}
}
