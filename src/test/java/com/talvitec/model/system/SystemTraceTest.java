/*
 * Builds a two-process system by hand from a loaded document and checks the Gantt chart that each
 * concrete trace element carries. twoProcesses loads a small XML model and wraps each template in
 * a Process. Locations and edges are numbered in child order, so an index in the test is also a
 * location's position in its template. The test then chains three concrete states into a trace,
 * each element starting from the previous target, and checks the rows, starting values and end
 * times of each chart.
 */
package com.talvitec.model.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemTraceTest {
	/** P: a -c!-> b -> a and Q: s -c?-> t, bound to the elements of a loaded document. */
	static TalvitecSystem twoProcesses() {
		String xml = """
				<nta><declaration>chan c; int n;</declaration>
				<template><name>P</name><location id="a"><name>a</name></location><location id="b"><name>b</name></location><init ref="a"/>
				<transition><source ref="a"/><target ref="b"/><label kind="synchronisation">c!</label></transition>
				<transition><source ref="b"/><target ref="a"/></transition></template>
				<template><name>Q</name><location id="s"><name>s</name></location><location id="t"><name>t</name></location><init ref="s"/>
				<transition><source ref="s"/><target ref="t"/><label kind="synchronisation">c?</label></transition></template>
				<system>system P, Q;</system></nta>""";
		// The problems list is discarded, so a malformed text block would not fail here but only
		// in later lookups.
		Document doc = new DocumentPrototype().loadXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
		var system = new TalvitecSystem(doc, List.of("n"), List.of("t(0)", "P.x"), new TalvitecSystem.SupportedMethods(), null);
		// Process id i maps to XPath index i + 1, because XPath positions start at 1.
		for (int i = 0; i < 2; i++) {
			var t = (Template) doc.resolveXPath("/nta/template[" + (i + 1) + "]");
			var process = new Process(i, (String) t.getPropertyValue("name"), t, new EmptyTranslator());
			for (Location l : t.getChildrenAs(Location.class))
				process.getLocations().add(new SystemLocation(process, l, process.getLocations().size()));
			for (Edge e : t.getChildrenAs(Edge.class))
				process.getEdges().add(new SystemEdge(process, e, process.getEdges().size()));
			system.getProcesses().add(process);
		}
		return system;
	}

	@Test
	void concreteGanttRowsFollowTheLocations() {
		TalvitecSystem sys = twoProcesses();
		var trace = new ConcreteTrace();
		// Row i gives, per process, the location index after step i: both start at index 0, both
		// move to index 1, then P returns to a while Q stays at t.
		int[][] locations = { { 0, 0 }, { 1, 1 }, { 0, 1 } };
		double[] delays = { 0, 2, 1.5 };
		ConcreteState start = null;
		double time = 0;
		for (int i = 0; i < 3; i++) {
			// Times accumulate: 0, then 2, then 3.5.
			time += delays[i];
			var target = new ConcreteState(new SystemLocation[] { sys.getProcess(0).getLocations().get(locations[i][0]),
					sys.getProcess(1).getLocations().get(locations[i][1]) }, time, new int[] { i }, new double[0], new double[] { 0, 0 });
			// The last state has unbounded delay, and the first two may wait at most 4.
			var succ = new ConcreteSuccessor(target, new ConcreteTransitionDelays[0], i == 2 ? Double.POSITIVE_INFINITY : 4);
			// start is null for the first element. Each later element starts from the previous
			// target.
			trace.add(new ConcreteTraceElement(delays[i], new SystemEdgeSelect[0], start, succ.getState(), succ.getTransitions(), succ.getGanttChart(), succ.getMaxDelay()));
			start = target;
		}
		for (int i = 0; i < 3; i++) {
			GanttChart chart = trace.get(i).getGanttChart();
			assertEquals(2, chart.noOfRows());
			for (int p = 0; p < 2; p++) {
				GanttRow row = chart.getRow(p);
				assertEquals(sys.getProcess(p).getName(), row.label);
				// The first segment of each row holds the location index and begins at the target
				// state's time.
				assertEquals(locations[i][p], row.getFromNum(0).value);
				assertEquals(trace.get(i).getTarget().getTime(), row.getFromNum(0).fromTime.getValue());
			}
		}
		// The second state is at time 2 with a maximal delay of 4, so its chart ends at 2 + 4 = 6.
		assertEquals(6.0, trace.get(1).getGanttChart().maximalNonInfiniteEndTime().getValue());
		// An infinite maximal delay leaves the last chart without a finite end.
		assertEquals(true, trace.get(2).getGanttChart().maximalNonInfiniteEndTime().isUnbounded());
	}
}
