package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.RemoveElementCommand;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.Message;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the commands that delete elements of a template. A node takes along what hangs on it:
 * the edges of a location, the messages and anchored nodes of an instance line, and the nails of
 * an edge. A label (a property) is cleared unless its owner is deleted too.
 */
final class NodeCommandBuilder {
	private final Set<Element> elements = new LinkedHashSet<>();

	void add(Element element) {
		elements.add(element);
	}

	void withNode(Node node) {
		add(node);
	}

	Command[] build(AbstractTemplate template) {
		Set<Node> nodes = new LinkedHashSet<>();
		for (Element e : elements) {
			if (e instanceof Node n) {
				nodes.add(n);
			}
		}
		// Nodes that depend on a deleted node go first, so undo puts them back last.
		Set<Node> dependents = new LinkedHashSet<>();
		for (Node n : template.getChildren()) {
			if (n instanceof Edge edge && (nodes.contains(edge.getSource()) || nodes.contains(edge.getTarget()))
					|| n instanceof Message m && (nodes.contains(m.getSource()) || nodes.contains(m.getTarget()))
					|| n instanceof AnchoredNode a && a.getAnchors().stream().anyMatch(nodes::contains)) {
				dependents.add(n);
			}
		}
		nodes.addAll(dependents);
		List<Command> commands = new ArrayList<>();
		for (Element e : elements) {
			if (e instanceof Property p && !nodes.contains(p.getParent())) {
				commands.add(new SetPropertyCommand(p.getParent(), p.getName(), null));
			}
		}
		for (Node n : dependents) {
			commands.add(new RemoveElementCommand(n));
		}
		for (Node n : nodes) {
			// A nail goes with its edge, and an edge or message with the node it hangs on.
			if (!dependents.contains(n) && !nodes.contains(n.getParent())) {
				commands.add(new RemoveElementCommand(n));
			}
		}
		return commands.toArray(new Command[0]);
	}
}
