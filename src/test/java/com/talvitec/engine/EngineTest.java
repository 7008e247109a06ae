/*
 * Integration tests of the Engine client against a server whose launcher file comes from a system
 * property. One engine is set up before all tests, connected through a bundled connection, and
 * forcibly disconnected after them. Each test compiles MODEL with its own guard and then checks
 * one area: compile errors, symbolic or concrete simulation, query verification, or cancelling a
 * long query. Helpers turn XML into a Document, compile while asserting no problems, and unwrap
 * failures thrown from joined futures.
 */
package com.talvitec.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The engine client against the stand-in engine; its launcher is the property talvitec.server, else target/bin/server. */
class EngineTest {
	/**
	 * P waits in a, where x may grow to 5, and moves to b when the filled-in guard holds. It
	 * synchronises its c! with Q's c? and increments n. The guard is the only placeholder. A
	 * less-than sign in it would need escaping as &lt;, as the invariant shows.
	 */
	static final String MODEL = """
			<nta><declaration>chan c; int n;</declaration>
			<template><name>P</name><declaration>clock x;</declaration>
			<location id="a"><name>a</name><label kind="invariant">x &lt;= 5</label></location>
			<location id="b"><name>b</name></location><init ref="a"/>
			<transition><source ref="a"/><target ref="b"/><label kind="guard">%s</label><label kind="synchronisation">c!</label>
			<label kind="assignment">n = n + 1</label></transition></template>
			<template><name>Q</name><location id="s"><name>s</name></location><location id="t"><name>t</name></location><init ref="s"/>
			<transition><source ref="s"/><target ref="t"/><label kind="synchronisation">c?</label></transition></template>
			<system>system P, Q;</system></nta>""";
	static Engine engine;

	@BeforeAll
	static void start() {
		// The bundled launcher is set before the Engine is created. The path is made absolute, so
		// a relative default resolves against the working directory at start-up.
		BundledConnection.setBundledEngine(new File(System.getProperty("talvitec.server", "target/bin/server")).getAbsoluteFile());
		engine = new Engine();
		engine.resetConnections(List.of(new BundledConnection(new BinaryResolution(new File("target")))));
	}

	@AfterAll
	static void stop() {
		// join blocks until the disconnect has finished.
		engine.forceDisconnect().join();
	}

	static Document load(String xml) throws Exception {
		return new DocumentPrototype().loadXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
	}

	static TalvitecSystem compile(String guard) throws Exception {
		var problems = new ArrayList<Problem>();
		TalvitecSystem sys = engine.getSystem(load(MODEL.formatted(guard)), problems).join();
		// The supplier builds the problem text only when the assertion fails.
		assertTrue(problems.isEmpty(), problems::toString);
		return sys;
	}

	/**
	 * join reports a failed request either wrapped in a CompletionException or directly. The cause
	 * is unwrapped so callers can check the engine's own exception type.
	 */
	static Throwable failure(SwingFuture<?> f) {
		Throwable t = assertThrows(RuntimeException.class, f::join);
		return t instanceof CompletionException ? t.getCause() : t;
	}

	static String locations(SystemState s) {
		return s.traceFormat();
	}

	/** A request about an earlier system, made while another compiles, is answered about that system. */
	@Test
	void answersAboutAnEarlierSystemWhileAnotherCompiles() throws Exception {
		// first and second are compiled before doc's compile starts. The request on first is
		// issued before third is requested, and it must still be answered about first. second must
		// remain usable after third has compiled.
		TalvitecSystem first = compile("x >= 1"), second = compile("x >= 2");
		Document doc = load(MODEL.formatted("x >= 3"));
		var init = engine.getConcreteInitialState(first);
		var third = engine.getSystem(doc, new ArrayList<>());
		assertNotNull(init.join());
		assertNotNull(engine.getConcreteInitialState(third.join()).join());
		assertNotNull(engine.getConcreteInitialState(second).join());
	}

	@Test
	void reportsAnUndeclaredNameAtItsElement() throws Exception {
		var problems = new ArrayList<Problem>();
		// Only n and x are declared, so m fails to compile. getSystem then yields null, and the
		// problem points at the guard label's XPath.
		assertNull(engine.getSystem(load(MODEL.formatted("m &gt; 0")), problems).join());
		assertEquals("/nta/template[1]/transition[1]/label[@kind='guard']", problems.get(0).getXPath());
		assertTrue(problems.get(0).getMessage().contains("m"), problems.get(0)::getMessage);
	}

	@Test
	void simulatesSymbolically() throws Exception {
		TalvitecSystem sys = compile("x &gt;= 2");
		assertEquals(2, sys.getNoOfProcesses());
		// Only n is listed. The clock x is not reported as a variable.
		assertEquals(List.of("n"), sys.getVariables());
		SymbolicState init = engine.getInitialState(sys).join();
		assertEquals("(P.a, Q.s)", locations(init));
		List<SymbolicTransition> ts = engine.getTransitions(sys, init).join();
		assertEquals(1, ts.size());
		// The synchronisation makes a single transition that combines P's edge with Q's edge.
		assertEquals("P.a -> P.b {x >= 2; c!; n = n + 1}, Q.s -> Q.t {c?}", ts.get(0).getEdgeDescription());
		assertEquals("(P.b, Q.t)", locations(ts.get(0).getTarget()));
		// n goes from 0 to 1 through the assignment on P's edge.
		assertArrayEquals(new int[] { 1 }, ts.get(0).getTarget().getVariableValues());
	}

	@Test
	void simulatesConcretely() throws Exception {
		TalvitecSystem sys = compile("x &gt;= 2");
		ConcreteState init = engine.getConcreteInitialState(sys).join();
		ConcreteSuccessor succ = engine.getConcreteSuccessor(sys, init, 10).join();
		// The invariant x <= 5 caps the wait at 5, which is below the limit of 10 passed in.
		assertEquals(5, succ.getMaxDelay());
		ConcreteTransitionDelays sync = succ.getTransitions()[0];
		// The edges are enabled from x = 2, the guard, up to x = 5, the invariant, so the range is
		// [2, 5].
		assertEquals(List.of(new Range(2, 5)), sync.getRanges().getRanges());
		// A delay of 3 lies inside [2, 5]. The successor is reached at time 3 with n = 1.
		ConcreteSuccessor next = engine.getConcreteSuccessor(sys, init, sync.getEdges(), 3, 10).join();
		assertEquals("(P.b, Q.t)", locations(next.getState()));
		assertEquals(3, next.getState().getTime());
		assertArrayEquals(new int[] { 1 }, next.getState().getVars());
		assertFalse(engine.getConcreteTrajectory(sys, init, 3).join().isEmpty());
		// A delay of 1 lies below the range's lower bound of 2, so the engine refuses to evaluate
		// that step.
		assertInstanceOf(CannotEvaluateException.class, failure(engine.getConcreteSuccessor(sys, init, sync.getEdges(), 1, 10)));
	}

	@Test
	void verifiesReachabilityWithATraceAndASafetyViolation() throws Exception {
		TalvitecSystem sys = compile("x &gt;= 2");
		EngineOptions options = engine.getOptions().join();
		EngineSettings settings = options.getDefaultSettings();
		ChoiceOption diagnostic = (ChoiceOption) options.getOption("--diagnostic");
		// The diagnostic choice is set from the string "1" before the queries are run. The trace
		// checks below rely on this setting.
		settings.setValue(diagnostic, diagnostic.fromString("1"));
		engine.setOptionSettings(settings).join();
		var feedback = new Feedback();
		QueryResult holds = engine.query(sys, new Query("E<> Q.t", ""), feedback).join();
		assertEquals('T', holds.getResult());
		// The second entry's target is the state after the synchronisation.
		assertEquals(2, feedback.trace.size());
		assertEquals("(P.b, Q.t)", locations(feedback.trace.get(1).getTarget()));
		assertTrue(holds.getSymbolicTrace().isPresent());
		// A[] n == 0 fails because the one transition sets n to 1.
		assertEquals('F', engine.query(sys, new Query("A[] n == 0", ""), new Feedback()).join().getResult());
		QueryResult error = engine.query(sys, new Query("A<> Q.t", ""), new Feedback()).join();
		// 'E' comes with an exception on the result rather than a thrown failure.
		assertEquals('E', error.getResult());
		assertNotNull(error.getException());
	}

	@Test
	void cancelsALongQuery() throws Exception {
		// R adds two self-loops that cycle i and j through 0..1999, giving 2000 × 2000 = 4,000,000
		// value pairs. n only ever reaches 1, so E<> n == 5 never holds, and the search keeps
		// running until it is cancelled.
		String counters = MODEL.formatted("x &gt;= 2").replace("int n;", "int n; int i; int j;")
				.replace("<system>", "<template><name>R</name><location id=\"r\"><name>r</name></location><init ref=\"r\"/>"
						+ "<transition><source ref=\"r\"/><target ref=\"r\"/><label kind=\"assignment\">i = (i + 1) % 2000</label></transition>"
						+ "<transition><source ref=\"r\"/><target ref=\"r\"/><label kind=\"assignment\">j = (j + 1) % 2000</label></transition></template><system>")
				.replace("system P, Q;", "system P, Q, R;");
		TalvitecSystem sys = engine.getSystem(load(counters), new ArrayList<>()).join();
		EngineOptions options = engine.getOptions().join();
		EngineSettings settings = options.getDefaultSettings();
		IntegerOption bound = (IntegerOption) options.getOption("--state-bound");
		// The state bound is raised to the largest value the option allows.
		settings.setValue(bound, bound.getRangeMax());
		engine.setOptionSettings(settings).join();
		var feedback = new Feedback();
		SwingFuture<QueryResult> result = engine.query(sys, new Query("E<> n == 5", ""), feedback);
		// Waiting for the first progress report ensures cancel reaches a query that is already
		// running. The 30-second limit fails the test if no report ever comes.
		assertTrue(feedback.progress.await(30, TimeUnit.SECONDS));
		engine.cancel();
		// 'N' is the result code the cancelled query ends with.
		assertEquals('N', result.get(30, TimeUnit.SECONDS).getResult());
	}

	/**
	 * Counts down the latch on the first progress report. It keeps the symbolic trace and also
	 * stores it on the QueryResult, which is what makes getSymbolicTrace present. The other
	 * callbacks do nothing.
	 */
	static class Feedback implements QueryFeedback {
		final CountDownLatch progress = new CountDownLatch(1);
		SymbolicTrace trace;

		public void setProgressAvail(boolean avail) {
		}

		public void setSystemInfo(long nCPUs, long totalPhysMem, long totalSwap) {
		}

		public void setProgress(int p, long a, long b, long c, long d, long e, long f, long g, long h, long i) {
			progress.countDown();
		}

		public void setLength(int length) {
		}

		public void setCurrent(int pos) {
		}

		public void setTrace(char result, String summary, SymbolicTrace trace, QueryResult qr) {
			this.trace = trace;
			qr.setSymbolicTrace(trace);
		}

		public void setTrace(char result, String summary, ConcreteTrace trace, QueryResult qr) {
		}

		public void setFeedback(String msg) {
		}

		public void appendText(String text) {
		}

		public void setResultText(String text) {
		}
	}
}
