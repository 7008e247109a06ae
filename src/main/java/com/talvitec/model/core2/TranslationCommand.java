/*
 * Records each element's start position at construction, moves the elements during the drag, and
 * records end positions at commit. Undo and redo place every element from one of the two lists.
 * elements, from and to are parallel lists indexed alike.
 */
package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves elements by deltas while dragging. The positioned labels of a moved node move with it.
 */
public class TranslationCommand extends AbstractTransaction {
	protected final List<Element> elements = new ArrayList<>();
	private final List<int[]> from = new ArrayList<>();
	private List<int[]> to;

	public TranslationCommand(CommandManager manager, ArrayList<Element> elements) {
		super(manager);
		for (Element e : elements) {
			add(e);
			if (e instanceof Node)
				for (Property p : e.getProperties().values())
					if (p.getLocalProperty("x") != null && !elements.contains(p))
						add(p);
		}
	}

	private void add(Element e) {
		elements.add(e);
		from.add(new int[] {e.getX(), e.getY()});
	}

	/** Moves every element by dx, dy from where it is now. */
	@Override
	public void move(int dx, int dy) {
		for (Element e : elements) {
			// Deltas add to the current position, so move(5, 0) called twice shifts by 10 in all.
			int x = e.getX(), y = e.getY();
			e.setProperty("x", x + dx);
			e.setProperty("y", y + dy);
		}
	}

	@Override
	public void commit() {
		to = positions();
		super.commit();
	}

	private List<int[]> positions() {
		List<int[]> list = new ArrayList<>();
		for (Element e : elements)
			list.add(new int[] {e.getX(), e.getY()});
		return list;
	}

	private void place(List<int[]> positions) {
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).setProperty("x", positions.get(i)[0]);
			elements.get(i).setProperty("y", positions.get(i)[1]);
		}
	}

	@Override
	public void undo() {
		place(from);
	}

	@Override
	public void redo() {
		place(to);
	}

	@Override
	public Element getModifiedElement() {
		// Null for an empty selection.
		return elements.isEmpty() ? null : elements.get(0);
	}
}
