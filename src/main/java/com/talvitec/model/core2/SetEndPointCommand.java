package com.talvitec.model.core2;

/**
 * Drags one end of an edge: onto another location, or into free space where a loose nail at
 * that end follows the mouse and stays as a bend point if the end is released there.
 */
public abstract class SetEndPointCommand extends AbstractTransaction {
	protected final Edge edge;
	private final AbstractLocation oldEnd;
	private AbstractLocation newEnd;
	private Nail nail;
	private Node after;

	protected SetEndPointCommand(CommandManager manager, Edge edge) {
		super(manager);
		this.edge = edge;
		oldEnd = newEnd = getEnd();
	}

	protected abstract AbstractLocation getEnd();

	protected abstract void setEnd(AbstractLocation location);

	/** Where the loose nail goes in the edge's nail list: null for the front. */
	protected abstract Node nailPosition();

	public void setEndPoint(AbstractLocation location) {
		if (nail != null) {
			nail.remove();
			nail = null;
		}
		newEnd = location;
		setEnd(location);
	}

	public Nail convertToNail(int x, int y) {
		setEndPoint(oldEnd);
		nail = edge.createNail();
		moveNailTo(x, y);
		edge.insert(nail, nailPosition());
		return nail;
	}

	public void moveNailTo(int x, int y) {
		nail.setProperty("x", x);
		nail.setProperty("y", y);
	}

	@Override
	public void commit() {
		if (nail != null)
			after = nail.getPrevious();
		super.commit();
	}

	@Override
	public void undo() {
		if (nail != null)
			nail.remove();
		setEnd(oldEnd);
	}

	@Override
	public void redo() {
		setEnd(newEnd);
		if (nail != null)
			edge.insert(nail, after);
	}

	@Override
	public void cancel() {
		undo();
		nail = null;
	}

	@Override
	public Element getModifiedElement() {
		return edge;
	}
}
