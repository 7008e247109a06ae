package com.talvitec.model.core2;

/**
 * Draws a new edge from a source location: until it is committed its loose end is a last nail
 * that follows the mouse. addNail fixes that nail and starts a new loose one.
 */
public class InsertEdgeCommand extends AbstractTransaction {
	private final Template template;
	private final Edge edge;
	private Nail loose;
	private AbstractLocation created;

	public InsertEdgeCommand(AbstractLocation source, int x, int y) {
		super(source.getTemplate().getCommandManager());
		template = (Template) source.getTemplate();
		edge = template.createEdge();
		edge.setSource(source);
		// The views lay the edge out towards its first nail, so it goes in with its loose nail.
		loose = addLooseNail(x, y);
		template.insert(edge, template.getLast());
	}

	private Nail addLooseNail(int x, int y) {
		Nail nail = edge.createNail();
		nail.setProperty("x", x);
		nail.setProperty("y", y);
		edge.insert(nail, edge.getLast());
		return nail;
	}

	public AbstractLocation getSource() {
		return edge.getSource();
	}

	public boolean hasNails() {
		return edge.getFirst() != loose;
	}

	@Override
	public void move(int x, int y) {
		loose.setProperty("x", x);
		loose.setProperty("y", y);
	}

	public void addNail(int x, int y) {
		move(x, y);
		loose = addLooseNail(x, y);
	}

	public void commit(AbstractLocation target) {
		edge.setTarget(target);
		loose.remove();
		commit();
	}

	public void commitLocation(int x, int y) {
		commitNew(template.createLocation(), x, y);
	}

	public void commitBranchPoint(int x, int y) {
		commitNew(template.createBranchPoint(), x, y);
	}

	private void commitNew(AbstractLocation location, int x, int y) {
		location.setProperty("x", x);
		location.setProperty("y", y);
		created = location;
		template.insert(location, edge.getPrevious());
		commit(location);
	}

	@Override
	public void undo() {
		edge.remove();
		if (created != null)
			created.remove();
	}

	@Override
	public void redo() {
		if (created != null)
			template.insert(created, template.getLast());
		template.insert(edge, template.getLast());
	}

	@Override
	public Element getModifiedElement() {
		return edge.getParent() != null ? edge : template;
	}
}
