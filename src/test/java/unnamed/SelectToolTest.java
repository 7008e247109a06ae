/*
 * Tests the select tool of TemplateEditor. Before each test, open() builds a template T with
 * location a at (100,100), location b at (300,100) and an edge from a to b, and shows the editor
 * in a 600x400 frame. The tests feed synthesized mouse events at model coordinates straight to the
 * editor and then check the selection, positions, deletion and undo through the template's command
 * manager. Each step runs on the event thread through onEdt. The global Main.mainOptions and
 * Main.editorOptions are swapped for fresh ones before each test and restored after it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The diagram editor's select tool on a template with two locations joined by an edge. */
class SelectToolTest {
	TemplateEditor editor;
	Template template;
	Location a, b;
	Edge edge;
	JFrame frame;
	/**
	 * These fields are captured when the test instance is created, before open() replaces the
	 * globals, so close() can put the earlier options back.
	 */
	final MainOptions mainOptions = Main.mainOptions;
	final ViewOptions editorOptions = Main.editorOptions;

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			frame.dispose();
			Main.mainOptions = mainOptions;
			Main.editorOptions = editorOptions;
			return null;
		});
	}

	@BeforeEach
	void open() throws Exception {
		onEdt(() -> {
			Main.mainOptions = new MainOptions();
			Main.editorOptions = new ViewOptions("editor");
			// Grid snapping is off so that a drag lands exactly on the model point it was sent to.
			Main.editorOptions.snapToGrid = false;
			Main.populateCodeFont();
			Document doc = new Document(new ReportPrototype());
			template = doc.createTemplate();
			template.setProperty("name", "T");
			doc.insert(template, null);
			a = location(100, 100);
			b = location(300, 100);
			edge = template.createEdge();
			edge.setSource(a);
			edge.setTarget(b);
			// Inserting after the current last child adds the edge at the end of the template.
			template.insert(edge, template.getLast());
			editor = new TemplateEditor(null, null);
			frame = new JFrame();
			frame.add(editor);
			frame.setSize(600, 400);
			frame.setVisible(true);
			editor.setDocument(doc);
			editor.setTemplate(template);
			return null;
		});
	}

	Location location(int x, int y) {
		Location l = template.createLocation();
		l.setProperty("x", x);
		l.setProperty("y", y);
		template.insert(l, template.getLast());
		return l;
	}

	/**
	 * FutureTask rethrows anything the callable throws as an ExecutionException from get, so an
	 * assertion that fails on the event thread also fails the test.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> t = new FutureTask<>(c);
		EventQueue.invokeAndWait(t);
		return t.get();
	}

	/** A mouse event of the canvas at the model point. */
	MouseEvent mouse(int id, double x, double y, int modifiers) {
		// The model point is mapped to view pixels through the canvas view transform and rounded.
		// The left button mask is always added to the given modifiers.
		Point2D p = editor.canvas.viewTransform.transform(new Point2D.Double(x, y), null);
		return new MouseEvent(editor.canvas, id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, (int) Math.round(p.getX()), (int) Math.round(p.getY()), 1, false, MouseEvent.BUTTON1);
	}

	/**
	 * The canvas elements are searched by identity, and an element not shown on the canvas counts
	 * as not selected.
	 */
	boolean selected(Object element) {
		for (int i = 0; i < editor.canvas.elements.count; i++)
			if (editor.canvas.getElementObject(i) == element)
				return editor.selectionModel.isSelected(i);
		return false;
	}

	@Test
	void pressSelectsAndDragMovesOneUndoStep() throws Exception {
		onEdt(() -> {
			editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 0));
			assertTrue(selected(a));
			assertFalse(selected(b));
			assertFalse(editor.getCurrentTool().isIdle(), "busy until the release");
			editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 120, 130, 0));
			editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 140, 150, 0));
			editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 140, 150, 0));
			assertTrue(editor.getCurrentTool().isIdle());
			assertEquals(140, a.getX());
			assertEquals(150, a.getY());
			// A single undo restores (100,100), so the two drag events are recorded as one
			// command.
			template.getCommandManager().undo();
			assertEquals(100, a.getX());
			assertEquals(100, a.getY());
			return null;
		});
	}

	@Test
	void rubberBandSelectsAndShiftClickDeselects() throws Exception {
		onEdt(() -> {
			// The band from (50,50) to (200,200) encloses a at (100,100) but not b at (300,100).
			editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 50, 50, 0));
			editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 200, 200, 0));
			editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 200, 200, 0));
			assertTrue(selected(a));
			assertFalse(selected(b));
			assertNull(editor.canvas.selectionArea, "the band is gone after the release");
			// A shift press and release on the selected a removes it from the selection.
			editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.SHIFT_DOWN_MASK));
			editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 100, 100, InputEvent.SHIFT_DOWN_MASK));
			assertFalse(selected(a));
			assertEquals(100, a.getX(), "a click moves nothing");
			return null;
		});
	}

	@Test
	void deleteTakesTheEdgesAlongAndUndoBringsThemBack() throws Exception {
		onEdt(() -> {
			// Clicking b selects it alone before the Delete action goes to the current tool.
			editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 300, 100, 0));
			editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 300, 100, 0));
			editor.getCurrentTool().onAction(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "Delete"));
			assertNull(b.getParent());
			assertNull(edge.getParent(), "the edge of a deleted location goes with it");
			assertEquals(template, a.getParent());
			// One undo brings back both the location and its edge.
			template.getCommandManager().undo();
			assertEquals(template, b.getParent());
			assertEquals(template, edge.getParent());
			return null;
		});
	}
}
