/*
 * Checks core model rules on small documents. Prototype properties supply default values, and a
 * listener on a prototype property hears changes made on every instance. The document version
 * changes on value edits but not on error lists. XPaths resolve both absolutely and relatively.
 * Commands undo and redo as single steps, including merged text edits.
 */
package com.talvitec.model.core2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelRulesTest {
	@Test
	void prototypesSupplyDefaultsAndHearEveryInstance() {
		DocumentPrototype proto = new DocumentPrototype();
		// The key path gives every edge's guard a default error list of ["none"].
		proto.setProperties(new Object[] {"#template/#edge/guard:#errors", List.of("none")});
		Document doc = new Document(proto);
		Template t = doc.createTemplate();
		doc.insert(t, null);
		Location a = t.createLocation(), b = t.createLocation();
		t.insert(a, null);
		t.insert(b, a);
		Edge edge = t.createEdge();
		edge.setSource(a);
		edge.setTarget(b);
		t.insert(edge, b);
		Element edgeProto = (Element) t.getPropertyValue("#edge");
		List<String> heard = new ArrayList<>();
		edgeProto.getProperty("guard").addListener(new AbstractEventListener() {
			@Override
			public void propertyChanged(Property p, String name, Object oldValue, Object newValue) {
				heard.add(p.getParent().getXPath() + " " + oldValue + ">" + newValue);
			}
		});
		// The controllable flag comes from the edge prototype's defaults, since it was never set
		// on this edge.
		assertTrue(edge.hasFlag("controllable"));
		String version = doc.getVersion();
		edge.setProperty("guard", "x > 1");
		// The assignment inside the expression keeps the new version for the next check.
		assertNotEquals(version, version = doc.getVersion());
		assertEquals(List.of("none"), edge.getProperty("guard").getPropertyValue("#errors"));
		edge.getProperty("guard").setProperty("#errors", List.of("bad"));
		// Changing the guard's error list leaves the document version unchanged.
		assertEquals(version, doc.getVersion());
		assertSame(edge.getLocalProperty("guard"), doc.resolveXPath("/nta/template[1]/transition[1]/label[@kind='guard']"));
		assertSame(b, doc.resolveXPath("template[1]/location[2]"));
		edge.setProperty("guard", null);
		// Setting null removes the edge's own guard, so the prototype's property shows through
		// again.
		assertSame(edgeProto.getProperty("guard"), edge.getProperty("guard"));
		// The listener sits on the prototype, yet it heard both changes made on the edge, with
		// their old and new values.
		assertEquals(List.of("/nta/template[1]/transition[1] null>x > 1", "/nta/template[1]/transition[1] x > 1>null"), heard);
	}

	@Test
	void commandsUndoAndRedoAsSteps() throws Exception {
		Document doc = new Document(new DocumentPrototype());
		Template t = doc.createTemplate();
		doc.insert(t, null);
		CommandManager cm = t.getCommandManager();
		Location loc = t.createLocation();
		InsertNodeCommand insert = new InsertNodeCommand(cm, t, null, loc);
		insert.move(30, 40);
		// Both commands run as one step, so one undo removes the location together with its init
		// flag.
		cm.execute(insert, new SetInitialLocationCommand(loc, true));
		cm.undo();
		assertNull(t.getFirst());
		cm.redo();
		assertSame(loc, t.getFirst());
		assertEquals(30, loc.getX());
		assertTrue(loc.hasFlag("init"));
		new InsertEdgeCommand(loc, 50, 50).cancel();
		assertFalse(t.getChildrenAs(Edge.class).iterator().hasNext());
		Property name = loc.setProperty("name", "");
		cm.execute(new InsertTextCommand(name, "ab", 0, false));
		// mergeExecute joins the removal with the preceding insert. Inserting "ab" at 0 and then
		// removing 1 character at 0 gives "b", and one undo returns to "".
		cm.mergeExecute(new RemoveTextCommand(name, 0, 1, true));
		assertEquals("b", name.getValue());
		cm.undo();
		assertEquals("", name.getValue());
		cm.undo();
		// Only two steps were recorded, because the name was set directly rather than through a
		// command. A third undo therefore throws.
		assertThrows(CannotUndoException.class, cm::undo);
		cm.redo();
		assertTrue(loc.hasFlag("init"));
	}
}
