/*
 * Builds an LSC scenario through its commands: three instance lines, a prechart, a message, a
 * condition anchored on two lines and an update tied to that condition. It then moves, re-anchors
 * and removes elements, checking that undo and redo restore the saved XML exactly. The saved XML
 * must validate, and reloading it must save identically. The view is replaced by an object that
 * computes its answers directly from the template's children.
 */
package com.talvitec.model.core2.lsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.io2.XMLValidator;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class LscCommandsTest {
	private final DocumentPrototype prototype = new DocumentPrototype();
	private final Document doc = new Document(prototype);
	private final LscTemplate lsc = doc.createLscTemplate();
	private final CommandManager cm = lsc.getCommandManager();

	/** The view's answers, computed from the template as LscView computes them from its elements. */
	private final ViewWorkAround view = new ViewWorkAround() {
		private List<Node> nodes() {
			List<Node> list = new ArrayList<>();
			lsc.getChildren().forEach(list::add);
			return list;
		}

		// The length is the largest y of any non-line node plus 20, and never less than i. For
		// example, the update moved to y 250 gives 270.
		public int getInstanceLength(int i) {
			int max = i;
			for (Node n : nodes())
				if (!(n instanceof InstanceLine))
					max = Math.max(max, n.getY() + 20);
			return max;
		}

		public void populateInstance(AbstractTemplate t) {
		}

		public void populatePrechart(AbstractTemplate t) {
		}

		public void populateCondition(AbstractTemplate t) {
		}

		public int getPrechartIndex() {
			return nodes().indexOf(getPrechart());
		}

		public Prechart getPrechart() {
			return nodes().stream().filter(n -> n instanceof Prechart).map(n -> (Prechart) n).findFirst().orElse(null);
		}

		public void addInstanceLine(int index, InstanceLine a) {
			// A negative index means there is no prechart, so nothing is added or removed.
			if (index >= 0)
				((Prechart) nodes().get(index)).add(a);
		}

		public void removeInstanceLine(int index, InstanceLine a) {
			if (index >= 0)
				((Prechart) nodes().get(index)).remove(a);
		}

		public ArrayList<Condition> getConditionsOf(Node n) {
			return null;
		}

		public Update getUpdateOf(Node n) {
			// The update whose anchoredToCondition is n, or null if none is found.
			return nodes().stream().filter(u -> u instanceof Update x && x.anchoredToCondition == n).map(u -> (Update) u).findFirst().orElse(null);
		}

		public Update getAnchoredToConditionUpdate(Condition c, InstanceLine il) {
			Update u = getUpdateOf(c);
			// The update is taken out of the template only when it sits on the given line. It is
			// returned either way.
			if (u != null && u.getAnchor() == il)
				u.remove();
			return u;
		}

		public void setAnchorToUpdate(InstanceLine il, Condition c) {
			getUpdateOf(c).setAnchor(il);
		}

		public ArrayList<Point> getMaxSimregions(ArrayList<Simregion> l) {
			return null;
		}
	};

	private InstanceLine line(String name, int x) {
		InstanceLine line = lsc.createInstanceLine();
		line.setProperty("x", x);
		line.setProperty("name", name);
		// Each line is inserted after the current last node, so lines keep their creation order.
		new InsertInstanceCommand(lsc, lsc.getLast(), line, view).commit();
		return line;
	}

	private <N extends AnchoredNode> N anchored(N node, InstanceLine line, int y, String label, String text) {
		// y is set before the insert. The label text goes through the command manager so it can be
		// undone.
		node.setProperty("y", y);
		new InsertAnchoredNodeCommand(line, node).commit();
		cm.execute(new SetPropertyCommand(node, label, text));
		return node;
	}

	private String xml(Document d) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.saveXML(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void buildMoveReanchorUndoRedoSaveReload() throws Exception {
		lsc.setProperty("name", "Scenario");
		doc.getCommandManager().execute(new InsertTemplateCommand(doc, null, lsc));
		InstanceLine a = line("A", 0), b = line("B", 100);
		Prechart pre = lsc.createPrechart();
		pre.add(a);
		pre.add(b);
		InsertNodeCommand insertPre = new InsertNodeCommand(cm, lsc, null, pre);
		insertPre.move(0, 60);
		insertPre.commit();
		InstanceLine c = line("C", 200);
		// C was created after the prechart was inserted and still joins it, through the view's
		// addInstanceLine at the prechart's index.
		assertEquals(List.of(a, b, c), pre.getInstances());

		Message m = lsc.createMessage();
		m.setProperty("x", 10);
		m.setProperty("y", 80);
		InsertMessageCommand draw = new InsertMessageCommand(a, m);
		draw.move(90);
		draw.setTarget(b);
		draw.commit();
		cm.execute(new SetPropertyCommand(m, "message", "go!"));
		Condition cond = anchored(lsc.createCondition(), a, 100, "condition", "x > 0");
		AddAnchorCommand add = new AddAnchorCommand(cm, cond);
		add.addAnchor(null, 70);
		add.addAnchor(b, 0);
		add.commit();
		Update upd = lsc.createUpdate();
		upd.setAnchoredToCondition(cond);
		anchored(upd, b, 100, "update", "x = 1");
		cm.execute(new SetPropertyCommand(cond, "hot", true));
		assertEquals(List.of(a, b), cond.getAnchors());
		// The condition's x follows its leftmost anchor, A, at 0.
		assertEquals(0, cond.getX());
		String built = xml(doc);

		// Moving below the end lengthens the lines; undo shortens them again.
		TranslationYCommand down = new TranslationYCommand(cm, new ArrayList<Element>(List.of(cond, upd)));
		down.move(150);
		// The lines are lengthened through the view: y 100 + 150 + 20 = 270.
		down.resizeIfNecessary(view);
		down.commit();
		assertEquals(270, c.getLength());
		cm.undo();
		// Undo removes the move, so the lines get their earlier length back and the update returns
		// to y 100.
		assertEquals(210, lsc.getLength());
		assertEquals(100, upd.getY());

		// Dragging the condition's anchor near B onto C takes the update along.
		ChangeAnchorCommand change = new ChangeAnchorCommand(cm, cond);
		change.changeAnchor(95);
		// While the anchor is being dragged, the second anchor slot is empty until setFinalAnchor
		// fills it.
		assertNull(cond.getAnchors().get(1));
		change.setFinalAnchor(c, view);
		change.commit();
		assertEquals(List.of(a, c), cond.getAnchors());
		// The view's setAnchorToUpdate moves the condition's update onto C as well.
		assertSame(c, upd.getAnchor());
		ChangeMessageEndCommand end = new ChangeMessageEndCommand(cm, m, false);
		end.changeEnd(150);
		// While the end is being dragged, the message has no target until setFinalEnd sets one.
		assertNull(m.getTarget());
		end.setFinalEnd(c);
		end.commit();
		RemoveAnchorCommand remove = new RemoveAnchorCommand(cm, cond, c);
		remove.removeAnchor(view);
		remove.commit();
		assertEquals(List.of(a), cond.getAnchors());
		// The update was on C, so removing the C anchor takes it out of the template.
		assertNull(upd.getParent());
		String changed = xml(doc);

		// Three undos revert the removal, the message end and the anchor change. The move was
		// already undone, so the document matches built again.
		for (int i = 0; i < 3; i++)
			cm.undo();
		assertSame(b, m.getTarget());
		assertEquals(built, xml(doc));
		for (int i = 0; i < 3; i++)
			cm.redo();
		assertEquals(changed, xml(doc));

		// A null result here means the saved XML passed validation.
		assertNull(new XMLValidator().validate(new InputSource(new StringReader(built))));
		Document loaded = prototype.loadXML(new ByteArrayInputStream(built.getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
		assertEquals(built, xml(loaded));
		LscTemplate copy = (LscTemplate) loaded.getTemplates();
		Condition c2 = copy.getChildrenAs(Condition.class).iterator().next();
		assertTrue(c2.isHot());
		assertSame(c2, copy.getChildrenAs(Update.class).iterator().next().getAnchoredToCondition());
		// After reloading, the condition's second anchor is again the line named B.
		assertEquals("B", c2.getAnchors().get(1).getPropertyValue("name"));
	}
}
