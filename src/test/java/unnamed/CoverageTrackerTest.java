/*
 * Checks edge coverage of query traces on a three-edge model. In P, a to b sends on channel c and
 * pairs with Q's s to t, which receives; Q's t to s sets n to 1. One bundled engine connection is
 * made for the whole class and forcibly disconnected after all tests. Each query's symbolic trace
 * goes to a shared total tracker and to a new tracker for that trace alone. The test can then
 * compare the running total with one trace's own counts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.BinaryResolution;
import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineOptions;
import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Edge coverage of query traces, counted as the test generator counts it, with the stand-in engine. */
class CoverageTrackerTest {
	static final String MODEL = """
			<nta><declaration>chan c; int n;</declaration>
			<template><name>P</name><location id="a"><name>a</name></location><location id="b"><name>b</name></location><init ref="a"/>
			<transition><source ref="a"/><target ref="b"/><label kind="synchronisation">c!</label></transition></template>
			<template><name>Q</name><location id="s"><name>s</name></location><location id="t"><name>t</name></location><init ref="s"/>
			<transition><source ref="s"/><target ref="t"/><label kind="synchronisation">c?</label></transition>
			<transition><source ref="t"/><target ref="s"/><label kind="assignment">n = 1</label></transition></template>
			<system>system P, Q;</system></nta>""";
	static Engine engine;

	@BeforeAll
	static void start() {
		BundledConnection.setBundledEngine(new File(System.getProperty("talvitec.server", "target/bin/server")).getAbsoluteFile());
		engine = new Engine();
		engine.resetConnections(List.of(new BundledConnection(new BinaryResolution(new File("target")))));
	}

	@AfterAll
	static void stop() {
		engine.forceDisconnect().join();
	}

	static TalvitecSystem compile() throws Exception {
		// Parses the XML text into a document and compiles it on the engine, blocking on the
		// result. Calling this twice gives two separate compiled systems: one held by the
		// repository, one used for queries.
		return engine.getSystem(new DocumentPrototype().loadXML(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)), new ArrayList<>()), new ArrayList<>()).join();
	}

	/** Runs the query as runQuery does and adds its trace to total and to a tracker of its own. */
	static TraceCollector run(TalvitecSystem sys, String formula, ObservableRepository<TalvitecSystem> repo, CoverageTracker total) {
		final TraceCollector fb = new TraceCollector();
		// The query must return 'T', meaning satisfied, so that the collector has a trace to read.
		assertEquals('T', engine.query(sys, new Query(formula, ""), fb).join().getResult());
		// This tracker is made after the query finishes, so it counts only this trace's
		// transitions, while total keeps adding across calls.
		fb.coverage = new CoverageTracker(repo);
		for (SymbolicTransition t : fb.symbolicTrace) {
			total.addTransition(t);
			fb.coverage.addTransition(t);
		}
		return fb;
	}

	@Test
	void countsCoveredEdgesAcrossCompilations() throws Exception {
		final ObservableRepository<TalvitecSystem> repo = new ObservableRepository<>("system");
		final TalvitecSystem compiled = compile();
		// invokeAndWait runs the put on the event dispatch thread and returns only when it is
		// done, so the repository holds the system before any tracker reads it.
		java.awt.EventQueue.invokeAndWait(() -> repo.put(compiled));
		final EngineOptions options = engine.getOptions().join();
		final EngineSettings settings = options.getDefaultSettings();
		// The diagnostic option is changed before the second compilation, so the system that is
		// queried is compiled under it.
		settings.setValue("--diagnostic", "1");
		engine.setOptionSettings(settings).join();
		final TalvitecSystem queried = compile();
		final CoverageTracker total = new CoverageTracker(repo, true);
		// The total tracker takes its edge array from the repository's system: P's one edge plus
		// Q's two.
		assertEquals(3, total.edges.length);

		// Reaching Q.t takes the single synchronised step. That covers P's a to b and Q's s to t,
		// which is 2 of 3.
		final TraceCollector first = run(queried, "E<> Q.t", repo, total);
		assertEquals("Trace coverage: 2/3", first.toString());
		assertEquals(2, total.edgeCoveredCount);
		assertFalse(total.finished);
		assertTrue(total.isEdgeCovered(repo.get().getProcess(0).getEdge(0)));
		assertFalse(total.isEdgeCovered(repo.get().getProcess(1).getEdge(1)));
		// P shows 1/1 (100%), Q shows 1/2 (50%), and 2/3 shows as 66%, so the percentage is
		// truncated. The uncovered list names Q's second edge, t to s.
		assertEquals("Edges covered: 2/3 (66%)\n  P: 1/1 (100%)\n  Q: 1/2 (50%)\nNot covered:\n  " + repo.get().getProcess(1).getEdge(1),
				total.getStatistics());

		// Reaching n == 1 needs s to t and then t to s, so this trace covers all three edges. The
		// two edges already covered by the first trace are not counted again in the total.
		final TraceCollector second = run(queried, "E<> n == 1", repo, total);
		assertEquals("Trace coverage: 3/3", second.toString());
		assertEquals(3, total.edgeCoveredCount, "edges covered twice count once");
		assertTrue(total.finished);
		assertFalse(first.coverage.getStatistics().contains("Not covered"), "a trace's own statistics list no edges");
	}
}
