/*
 * Swaps a template's children for a new list, and back on undo, with one helper serving both
 * directions.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces all the nodes of a template by the given ones.
 */
public class ReplaceContentsCommand extends Command {
	private final Template template;
	private final List<Node> contents;
	private List<Node> old;

	public ReplaceContentsCommand(Template template, List<Node> contents) {
		this.template = template;
		this.contents = contents;
	}

	@Override
	public void execute() {
		old = new ArrayList<>();
		// Snapshot taken before any removal, so undo gets back exactly these nodes.
		template.getChildren().forEach(old::add);
		fill(old, contents);
	}

	@Override
	public void undo() {
		fill(contents, old);
	}

	private void fill(List<Node> remove, List<Node> insert) {
		remove.forEach(Node::remove);
		// Inserting each node after the current last keeps the list order in the template.
		for (Node n : insert)
			template.insert(n, template.getLast());
	}

	@Override
	public Element getModifiedElement() {
		return template;
	}
}
