package com.talvitec.model.system;

import com.talvitec.model.Translator;
import com.talvitec.model.core2.AbstractTemplate;

import java.util.ArrayList;
import java.util.List;

/** One process of a compiled system: an instance of a template. */
public class Process {
	private final int index;
	private final String name;
	private final AbstractTemplate template;
	private final Translator translator;
	private final List<SystemLocation> locations = new ArrayList<>();
	private final List<SystemEdge> edges = new ArrayList<>();

	public Process(int index, String name, AbstractTemplate template, Translator translator) {
		this.index = index;
		this.name = name;
		this.template = template;
		this.translator = translator;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	/** Maps the template's text to this instance, e.g. parameters to their arguments. */
	public Translator getTranslator() {
		return translator;
	}

	public AbstractTemplate getTemplate() {
		return template;
	}

	public List<SystemLocation> getLocations() {
		return locations;
	}

	public List<SystemEdge> getEdges() {
		return edges;
	}

	public SystemEdge getEdge(int index) {
		return edges.get(index);
	}
}
