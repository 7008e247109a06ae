/*
 * Pairs a process edge with the values its select bound when taken, copying process, edge and
 * index from an existing SystemEdge; matching compares process index, edge index and select
 * contents, not object identity.
 */
package com.talvitec.model.system;

import java.util.Arrays;

/** An edge as taken in a transition, with the values bound by its select. */
public class SystemEdgeSelect extends SystemEdge {
	private final int[] select;

	public SystemEdgeSelect(SystemEdge edge, int[] select) {
		super(edge.getProcess(), edge.getEdge(), edge.getIndex());
		this.select = select;
	}

	public int[] getSelect() {
		return select;
	}

	public boolean isTheSame(SystemEdgeSelect other) {
		return getProcess().getIndex() == other.getProcess().getIndex() && getIndex() == other.getIndex() && Arrays.equals(select, other.select);
	}

	public static boolean isSame(SystemEdgeSelect[] a, SystemEdgeSelect[] b) {
		// Different lengths or a null fall to a == b, which is true only when both arrays are
		// null.
		if (a == null || b == null || a.length != b.length)
			return a == b;
		for (int i = 0; i < a.length; i++)
			if (!a[i].isTheSame(b[i]))
				return false;
		return true;
	}

	@Override
	public String toString() {
		// An edge with no select values prints as its plain edge text.
		return select.length == 0 ? super.toString() : super.toString() + " " + Arrays.toString(select);
	}
}
