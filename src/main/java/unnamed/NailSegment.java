package unnamed;

import com.talvitec.model.core2.Node;

/**
 * One straight piece of an edge, between two of its points (source, nails, target).
 */
final class NailSegment {
	final Node start, end;

	NailSegment(Node start, Node end) {
		this.start = start;
		this.end = end;
	}

	int dx() {
		return end.getX() - start.getX();
	}

	int dy() {
		return end.getY() - start.getY();
	}
}
