/*
 * Inserts an LSC template into a new model and draws a scenario with the LSC tool actions and
 * synthetic mouse events at fixed canvas coordinates. The nodes are then edited through popup
 * menus and through editors opened by double-clicks, which a dialog answerer fills in and
 * confirms. After each step the test checks the template's node chain, the links between the
 * nodes, the property values, one undo, and that picking an automaton template brings the
 * automaton tools back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * An inserted LSC template is drawn with the LSC tools, edited through its popup menus and
 * dialogs. The -Dtalvitec.lsc flag only keeps the LSC tool buttons and menu item, so their actions
 * are run directly; Select is the toolbar's button.
 */
class LscEditingTest {
	/**
	 * Each test leaves a fresh model behind for the next one.
	 */
	@AfterEach
	void leaveNewModel() throws Exception {
		TalvitecApp.leaveNewModel();
	}

	@Test
	void drawAndEditAScenario() throws Exception {
		DrawAutomataTest.newModel();
		MainWindow w = TalvitecApp.window;
		LscEditorHandler ed = w.editorTab.structureView;
		TalvitecApp.onEdt(() -> w.addLscTemplateAction.actionPerformed(null));
		// The structure view gets the template asynchronously, so wait until it both holds one and
		// is showing.
		TalvitecApp.waitFor(10, () -> ed.template != null && ed.isShowing());
		// Fills the editor each double-click opens: the instance line name, the message text,
		// "ready" for a condition and "done = 1" for other expression editors, then presses OK;
		// returning false leaves any other dialog untouched.
		TalvitecApp.answerDialogs(d -> {
			if (d instanceof InstanceLineEditor)
				((JTextComponent) DrawAutomataTest.named(d, "nameControl")).setText("Client");
			else if (d instanceof MessageEditor)
				((JTextComponent) DrawAutomataTest.named(d, "messageTextArea")).setText("req!");
			else if (d instanceof ExpressionEditor)
				((JTextComponent) DrawAutomataTest.named(d, "textArea")).setText(d instanceof ConditionEditor ? "ready" : "done = 1");
			else
				return false;
			((AbstractButton) DrawAutomataTest.named(d, "okTextButton")).doClick();
			return true;
		});
		try {
			TalvitecApp.onEdt(() -> {
				LscTemplate t = (LscTemplate) ed.template;
				assertEquals("LscTemplate", t.getPropertyValue("name"));
				assertTrue(w.instanceLineToolAction.isEnabled() && !w.locationToolAction.isEnabled(), "the LSC tools replace the automaton tools");
				w.instanceLineToolAction.actionPerformed(null);
				// Only this one line at x 150 is drawn; the chain below also holds a second line
				// at x 0, where the message starts and the condition is anchored.
				DrawAutomataTest.click(ed, 150, 50, 1);
				w.messageToolAction.actionPerformed(null);
				// Pressing at x 0 and releasing at x 150 on y 80 draws a message whose source is
				// the line at 0 and whose target is the line at 150.
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_PRESSED, 0, 80, 1, 1);
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_DRAGGED, 80, 80, 1, 1);
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_RELEASED, 150, 80, 1, 1);
				w.conditionToolAction.actionPerformed(null);
				DrawAutomataTest.click(ed, 0, 120, 1);
				w.updateToolAction.actionPerformed(null);
				DrawAutomataTest.click(ed, 150, 150, 1);
				w.prechartToolAction.actionPerformed(null);
				// The prechart is dragged from (0,40) to (150,60), across both lines and above the
				// message.
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_PRESSED, 0, 40, 1, 1);
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_DRAGGED, 150, 60, 1, 1);
				DrawAutomataTest.mouse(ed, MouseEvent.MOUSE_RELEASED, 150, 60, 1, 1);
				List<Node> nodes = new java.util.ArrayList<>();
				// Collects the template's children by following getNext from getFirst, which gives
				// their order in the model.
				for (Node n = t.getFirst(); n != null; n = n.getNext())
					nodes.add(n);
				assertEquals(List.of(Prechart.class, InstanceLine.class, InstanceLine.class, Message.class, Condition.class, Update.class),
						nodes.stream().map(Object::getClass).toList());
				Message m = (Message) nodes.get(3);
				assertEquals(nodes.get(2), m.getSource());
				assertEquals(nodes.get(1), m.getTarget());
				Condition c = (Condition) nodes.get(4);
				assertEquals(nodes.get(2), c.getAnchor());

				((AbstractButton) DrawAutomataTest.named(w, "selectButton")).doClick();
				// Right-click menus at the condition and on the message make the condition hot and
				// colour the message red.
				DrawAutomataTest.popup(ed, 0, 120, "hot,cold");
				assertTrue(c.isHot());
				DrawAutomataTest.popup(ed, 80, 80, "#ff0000");
				assertEquals(Color.RED, m.getPropertyValue("color"));
				// Double-clicks at the drawn line (150,100), the message (80,80), the condition
				// (0,120) and the update placed at (150,150) open the editors answered above.
				DrawAutomataTest.doubleClick(ed, 150, 100);
				assertEquals("Client", nodes.get(1).getPropertyValue("name"));
				DrawAutomataTest.doubleClick(ed, 80, 80);
				assertEquals("req!", m.getPropertyValue("message"));
				// The edited text must appear as a MESSAGELABEL element on the canvas, not only in
				// the model.
				assertTrue(ed.canvas.elements.indexOf(m.getLocalProperty("message"), LscElementKind.MESSAGELABEL) >= 0, "the new label is on the arrow");
				DrawAutomataTest.doubleClick(ed, 0, 120);
				assertEquals("ready", c.getPropertyValue("condition"));
				DrawAutomataTest.doubleClick(ed, 160, 160);
				assertEquals("done = 1", nodes.get(5).getPropertyValue("update"));
				// One undo reverts just the last edit, the update text, back to the empty string.
				t.getCommandManager().undo();
				assertEquals("", nodes.get(5).getPropertyValue("update"), "the edits are undoable");
			});
		} finally {
			// The answerer is cleared so that later dialogs are not filled in automatically.
			TalvitecApp.answerDialogs(null);
		}
		TalvitecApp.onEdt(() -> {
			// Selecting the document's automaton template in the editor tab swaps the tool set
			// back.
			w.editorTab.selectElement(w.getDocument().getTemplates());
			assertFalse(w.instanceLineToolAction.isEnabled(), "an automaton template brings its tools back");
		});
	}
}
