/*
 * Converts between the engine protocol's JSON and model objects. The static methods build a system
 * from a compile reply and a data set from a plot reply; the instance methods, bound to one
 * compiled system, turn the process, location and edge indices in states, transitions and traces
 * back into that system's objects. The toJson methods write states and edge selections in the same
 * index form, so they are read back by the matching interpret methods. Numbers pass through
 * number(), which also accepts infinity written as a string.
 */
package com.talvitec.engine.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.Range;
import com.talvitec.engine.RangeSet;
import com.talvitec.engine.protocol.viewmodel.ConcreteTraceViewModel;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.system.EmptyTranslator;
import com.talvitec.model.system.GanttChart;
import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionDelays;
import com.talvitec.model.system.concrete.RandomTransition;
import com.talvitec.model.system.symbolic.Polyhedron;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the protocol's JSON into model objects bound to a compiled system, and back. Locations
 * and edges are referred to by their index in the process; an edge as {"process","edge","select"}.
 */
public class TAModelInterpreter {
	/**
	 * The system that incoming indices are resolved against: process indices go to its process
	 * list and location and edge indices to those processes.
	 */
	private final TalvitecSystem system;

	public TAModelInterpreter(TalvitecSystem system) {
		this.system = system;
	}

	/**
	 * The system of a compile reply, bound to the document's elements by XPath:
	 * {"processes":[{"name","template":xpath,"locations":[xpath],"edges":[xpath]}],
	 * "variables":[..],"clocks":[..],"methods":{"symbolic","concrete","stochastic"}}.
	 */
	public static TalvitecSystem interpretSystem(Document doc, JsonObject json) {
		var methods = JsonParser.GSON.fromJson(json.get("methods"), TalvitecSystem.SupportedMethods.class);
		var system = new TalvitecSystem(doc, strings(json.getAsJsonArray("variables")), strings(json.getAsJsonArray("clocks")), methods, new GanttChart());
		JsonArray processes = json.getAsJsonArray("processes");
		// Process i is given index i, and location j and edge j take their positions in the
		// reply's arrays; locations(), edges() and toJson rely on this numbering.
		for (int i = 0; i < processes.size(); i++) {
			JsonObject p = processes.get(i).getAsJsonObject();
			var process = new Process(i, p.get("name").getAsString(), resolve(doc, p.get("template"), AbstractTemplate.class), new EmptyTranslator());
			JsonArray locations = p.getAsJsonArray("locations"), edges = p.getAsJsonArray("edges");
			for (int j = 0; j < locations.size(); j++)
				process.getLocations().add(new SystemLocation(process, resolve(doc, locations.get(j), Location.class), j));
			for (int j = 0; j < edges.size(); j++)
				process.getEdges().add(new SystemEdge(process, resolve(doc, edges.get(j), Edge.class), j));
			system.getProcesses().add(process);
		}
		return system;
	}

	private static <T extends Element> T resolve(Document doc, JsonElement xpath, Class<T> type) {
		Element e = doc.resolveXPath(xpath.getAsString());
		// Also rejects a null result from resolveXPath, since isInstance(null) is false.
		if (!type.isInstance(e))
			throw new ParseException("No " + type.getSimpleName() + " at " + xpath.getAsString());
		return type.cast(e);
	}

	/** {"locations":[..],"vars":[..],"constraints":[..],"dbm":[[..]]|null} */
	public SymbolicState interpretSymbolicState(JsonObject json) {
		// An absent dbm entry and a JSON null one both give a polyhedron with no DBM, keeping only
		// the constraint strings.
		JsonElement dbm = json.get("dbm");
		return new SymbolicState(locations(json), ints(json.getAsJsonArray("vars")), new Polyhedron(strings(json.getAsJsonArray("constraints")),
				dbm == null || dbm.isJsonNull() ? null : JsonParser.GSON.fromJson(dbm, int[][].class)));
	}

	/** {"edges":[..],"target":SState|null} */
	public SymbolicTransition interpretSymbolicTransition(SymbolicState source, JsonObject json) {
		JsonElement target = json.get("target");
		// An absent or null target leaves the transition without a target state.
		return new SymbolicTransition(source, edges(json.getAsJsonArray("edges")), target == null || target.isJsonNull() ? null : interpretSymbolicState(target.getAsJsonObject()));
	}

	/** {"initial":SState,"steps":[STransition..],"cycle":k|null} */
	public SymbolicTrace interpretSymbolicTrace(JsonObject json) {
		var trace = new SymbolicTrace(interpretSymbolicState(json.getAsJsonObject("initial")));
		for (JsonElement step : json.getAsJsonArray("steps"))
			trace.add(interpretSymbolicTransition(trace.get(trace.size() - 1).getTarget(), step.getAsJsonObject()));
		// The cycle is set only when present and not null; otherwise the trace keeps its own
		// value.
		if (json.has("cycle") && !json.get("cycle").isJsonNull())
			trace.cycle = json.get("cycle").getAsInt();
		return trace;
	}

	/** {"time","locations","vars","fpvars","clocks"} */
	public ConcreteState interpretConcreteState(JsonObject json) {
		// Missing vars, fpvars or clocks arrays read as empty arrays, since ints() and doubles()
		// map null to length zero.
		return new ConcreteState(locations(json), json.get("time").getAsDouble(), ints(json.getAsJsonArray("vars")),
				doubles(json.getAsJsonArray("fpvars")), doubles(json.getAsJsonArray("clocks")));
	}

	/** {"state":CState,"transitions":[{"edges","ranges":[[s,e]..],"status","player","selectable"}..],"maxDelay"} */
	public ConcreteSuccessor interpretConcreteSuccessor(JsonObject json) {
		List<ConcreteTransitionDelays> delays = new ArrayList<>();
		for (JsonElement e : json.getAsJsonArray("transitions")) {
			JsonObject t = e.getAsJsonObject();
			List<Range> ranges = new ArrayList<>();
			for (JsonElement r : t.getAsJsonArray("ranges"))
				ranges.add(new Range(number(r.getAsJsonArray().get(0)), number(r.getAsJsonArray().get(1))));
			delays.add(new ConcreteTransitionDelays(edges(t.getAsJsonArray("edges")), new RangeSet(ranges), t.get("status").getAsInt(),
					t.get("player").getAsInt(), t.get("selectable").getAsBoolean()));
		}
		// maxDelay also goes through number(), so it may be unbounded.
		return new ConcreteSuccessor(interpretConcreteState(json.getAsJsonObject("state")), delays.toArray(new ConcreteTransitionDelays[0]), number(json.get("maxDelay")));
	}

	/** {"edges":[..],"delay":d} */
	public RandomTransition interpretRandomTransition(JsonObject json) {
		return new RandomTransition(edges(json.getAsJsonArray("edges")), number(json.get("delay")));
	}

	/**
	 * Steps {"delay","edges","target"}; the initial step starts at its own target, as the simulator's
	 * does. The successors of loaded states are left to be fetched again.
	 */
	public ConcreteTrace interpretConcreteTrace(ConcreteTraceViewModel model) {
		var trace = new ConcreteTrace();
		// Holds the previous step's target; null marks the first step, which is then given its own
		// target as source.
		ConcreteState start = null;
		for (JsonElement e : model.steps) {
			JsonObject step = e.getAsJsonObject();
			ConcreteState target = interpretConcreteState(step.getAsJsonObject("target"));
			var element = new ConcreteTraceElement(number(step.get("delay")), edges(step.getAsJsonArray("edges")), start == null ? target : start, target,
					new ConcreteTransitionDelays[0], null, 0);
			element.setHorizon(-1);
			trace.add(element);
			start = target;
		}
		return trace;
	}

	/**
	 * {"title","xLabel","yLabel","comments":[..],"series":[{"title","type","points":[[x,y]..]}]}; the
	 * series type "line" is the plot style "l".
	 */
	public static DataSet2D interpretDataSet(JsonObject json) {
		var set = new DataSet2D(json.get("title").getAsString(), json.get("xLabel").getAsString(), json.get("yLabel").getAsString());
		// Comments may be absent, as strings() turns a missing array into an empty list.
		set.getComments().addAll(strings(json.getAsJsonArray("comments")));
		for (JsonElement e : json.getAsJsonArray("series")) {
			JsonObject s = e.getAsJsonObject();
			String type = s.get("type").getAsString();
			// Series types other than "line" pass through unchanged.
			Data2D data = set.addData(s.get("title").getAsString(), type.equals("line") ? "l" : type);
			for (JsonElement p : s.getAsJsonArray("points"))
				data.add(number(p.getAsJsonArray().get(0)), number(p.getAsJsonArray().get(1)));
		}
		return set;
	}

	public SystemEdgeSelect[] edges(JsonArray json) {
		SystemEdgeSelect[] edges = new SystemEdgeSelect[json.size()];
		for (int i = 0; i < edges.length; i++) {
			JsonObject e = json.get(i).getAsJsonObject();
			// The select array is optional; without it the edge gets an empty selection.
			edges[i] = new SystemEdgeSelect(system.getProcess(e.get("process").getAsInt()).getEdge(e.get("edge").getAsInt()),
					e.has("select") ? ints(e.getAsJsonArray("select")) : new int[0]);
		}
		return edges;
	}

	private SystemLocation[] locations(JsonObject state) {
		int[] indices = ints(state.getAsJsonArray("locations"));
		SystemLocation[] locations = new SystemLocation[indices.length];
		for (int i = 0; i < indices.length; i++)
			locations[i] = system.getProcess(i).getLocations().get(indices[i]);
		return locations;
	}

	public static JsonObject toJson(SymbolicState state) {
		JsonObject json = new JsonObject();
		json.add("locations", locations(state.getLocations()));
		json.add("vars", JsonParser.GSON.toJsonTree(state.getVariableValues()));
		// A state without a polyhedron writes an empty constraint list and a null dbm, which
		// interpretSymbolicState reads back as a polyhedron with no DBM.
		json.add("constraints", JsonParser.GSON.toJsonTree(state.getPolyhedron() == null ? List.of() : state.getPolyhedron().getConstraints()));
		json.add("dbm", state.getPolyhedron() == null || state.getPolyhedron().getDBM() == null ? JsonNull.INSTANCE : JsonParser.GSON.toJsonTree(state.getPolyhedron().getDBM()));
		return json;
	}

	public static JsonObject toJson(ConcreteState state) {
		JsonObject json = new JsonObject();
		json.addProperty("time", state.getTime());
		json.add("locations", locations(state.getLocations()));
		json.add("vars", JsonParser.GSON.toJsonTree(state.getVars()));
		json.add("fpvars", JsonParser.GSON.toJsonTree(state.getFPVars()));
		json.add("clocks", JsonParser.GSON.toJsonTree(state.getClocks()));
		return json;
	}

	public static JsonArray toJson(SystemEdgeSelect[] edges) {
		JsonArray json = new JsonArray();
		// A null edge array is written as an empty JSON array.
		for (SystemEdgeSelect e : edges == null ? new SystemEdgeSelect[0] : edges) {
			JsonObject o = new JsonObject();
			o.addProperty("process", e.getProcess().getIndex());
			o.addProperty("edge", e.getIndex());
			// The selection is always written, even when empty; edges() accepts it either way.
			o.add("select", JsonParser.GSON.toJsonTree(e.getSelect()));
			json.add(o);
		}
		return json;
	}

	private static JsonArray locations(SystemLocation[] locations) {
		JsonArray json = new JsonArray();
		// Writes each location's own index, the inverse of locations(JsonObject).
		for (SystemLocation l : locations)
			json.add(l.getIndex());
		return json;
	}

	/** A number, or "inf" / "Infinity" for an unbounded value. */
	public static double number(JsonElement e) {
		// Any string starting with "inf" in any letter case, e.g. "INF" or "Infinity", gives
		// positive infinity; other primitives go to getAsDouble, which also parses numeric strings
		// such as "1.5".
		return e.getAsJsonPrimitive().isString() && e.getAsString().toLowerCase().startsWith("inf") ? Double.POSITIVE_INFINITY : e.getAsDouble();
	}

	private static int[] ints(JsonArray a) {
		// Gson maps the array to int[] directly; a null array gives an empty one.
		return a == null ? new int[0] : JsonParser.GSON.fromJson(a, int[].class);
	}

	private static double[] doubles(JsonArray a) {
		// Each element goes through number(), so float variables and clocks may hold infinity.
		double[] d = new double[a == null ? 0 : a.size()];
		for (int i = 0; i < d.length; i++)
			d[i] = number(a.get(i));
		return d;
	}

	public static List<String> strings(JsonArray a) {
		List<String> list = new ArrayList<>();
		// A null array gives an empty list, so optional fields read as empty.
		if (a != null)
			a.forEach(e -> list.add(e.getAsString()));
		return list;
	}
}
