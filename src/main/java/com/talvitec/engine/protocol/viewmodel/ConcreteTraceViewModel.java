package com.talvitec.engine.protocol.viewmodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvitec.engine.ConcreteTraceElement;
import com.talvitec.engine.protocol.TAModelInterpreter;
import com.talvitec.model.system.concrete.ConcreteTrace;

/**
 * A concrete trace as JSON, the content of a .uctr file:
 * {"steps":[{"delay":d,"edges":[{"process","edge","select"}..],"target":{"time","locations","vars","fpvars","clocks"}}..]};
 * the first step has delay 0 and no edges.
 */
public class ConcreteTraceViewModel {
	public JsonArray steps = new JsonArray();

	public ConcreteTraceViewModel() {
	}

	public ConcreteTraceViewModel(ConcreteTrace trace) {
		for (ConcreteTraceElement e : trace) {
			JsonObject step = new JsonObject();
			step.addProperty("delay", e.getDelay());
			step.add("edges", TAModelInterpreter.toJson(e.getEdges()));
			step.add("target", TAModelInterpreter.toJson(e.getTarget()));
			steps.add(step);
		}
	}
}
