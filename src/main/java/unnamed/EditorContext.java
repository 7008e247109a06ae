/*
 * Adapter that answers EditorContextInterface queries by reading MainWindow's fields: the document
 * repository, its tabs, the navigation tree, the active canvas and the text editor. Each getter
 * delegates to the window and reflects the window's state at the moment of the call. The only
 * state this class keeps is a lazily created Engine, which is tied to the connection selected in
 * the editor and is recreated when that selection changes.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.connection.Connection;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the editor's document, views, selection and engine to EditorContextInterface callers.
 */
public final class EditorContext implements EditorContextInterface {
	private final MainWindow editor;
	/**
	 * The engine built for engineConnection. getEngine replaces the two together, so the engine
	 * stays current only while the editor keeps selecting the same connection object.
	 */
	private Engine engine;
	private Connection engineConnection;

	public EditorContext(MainWindow aEditor) {
		editor = aEditor;
	}

	@Override
	public final Document getDocument() {
		return editor.repository.getDocumentRepository().get();
	}

	@Override
	public final void setTemplate(AbstractTemplate t) {
		editor.editorTab.removeTemplate(t);
	}

	@Override
	public final Document getTemplateDocument() {
		return editor.getDocumentClone();
	}

	/**
	 * Returns null unless the text is recognised as TALVITEC XML. The text is parsed as UTF-8, and
	 * problems go to the editor's problems holder.
	 */
	@Override
	public final Document getDocument(String s) {
		if (!MainWindow.isTalvitecXml(s))
			return null;
		ByteArrayInputStream in = new ByteArrayInputStream(
				s.getBytes(StandardCharsets.UTF_8));
		return editor.createXmlLoader().loadXML(in, editor.problemsHolder.get());
	}

	@Override
	public final String serialize(Document doc) {
		return editor.loadModel(doc);
	}

	@Override
	public final String getFileName() {
		return editor.getModelXml();
	}

	@Override
	public final ZoomablePanel getCommandManager() {
		return editor.currentTab;
	}

	@Override
	public final ProcessTemplateEditor getDiagramView() {
		return editor.editorTab;
	}

	@Override
	public final QueryPanel getSimulator() {
		return editor.queriesTab;
	}

	@Override
	public final TestCasePanel getMainWindow() {
		return editor.simulatorTab;
	}

	@Override
	public final Element getCurrentView() {
		// Returns the navigation tree's last selected node only if it is an Element; any other
		// kind of node gives null.
		Object o = editor.editorTab.navigationTreeView.getLastSelectedPathComponent();
		if (o instanceof Element)
			return (Element) o;
		return null;
	}

	@Override
	public final List<Element> getSelection() {
		EditorPanel2 p = editor.editorTab.getActiveEditor();
		// With no active editor panel or no canvas, the result is an empty list rather than null.
		EditorCanvas canvas = p == null ? null : p.canvas;
		if (canvas == null) {
			return java.util.Collections.emptyList();
		}
		List<Element> sel = new ArrayList<Element>();
		// Walks the canvas slots by index and collects the selected element objects, in index
		// order, into a new list.
		for (int i = 0; i < canvas.elements.count; i++) {
			if (canvas.isSelected(i)) {
				sel.add((Element) canvas.getElementObject(i));
			}
		}
		return sel;
	}

	@Override
	public final SelectionInfo getProperty(Property property) {
		ProcessTemplateEditor ed = editor.editorTab;
		EditorPanel txt = ed.textEditorActive ? ed.textEditorPane : null;
		// A selection is reported only when the text editor is active and shows this exact
		// property, compared by identity; otherwise the method returns null.
		if (txt == null || txt.getProperty() != property) {
			return null;
		}
		int start = txt.getSelectionStart();
		int end = txt.getSelectionEnd();
		String selection = txt.getSelectedText();
		int minLine = txt.getLineOfOffset(start);
		int maxLine = txt.getLineOfOffset(end);
		SelectionInfo ret = new SelectionInfo(selection == null ? "" : selection,
				minLine + 1, start - txt.getLineStartOffset(minLine) + 1,
				maxLine + 1, end - txt.getLineStartOffset(maxLine) + 1);
		return ret;
	}

	@Override
	public final EngineInterface getEngine() {
		// Throws IllegalStateException when the editor has no selected connection.
		Connection c = editor.engine.getConnection();
		if (c == null) {
			throw new IllegalStateException("No engine connection is selected.");
		}
		// The cached engine is reused only while the editor still selects the identical Connection
		// object, compared by reference.
		if (engine != null && engineConnection == c) {
			return engine;
		} else {
			if (engine != null) {
				// The previous engine is force-disconnected before it is replaced.
				engine.forceDisconnect(10);
			}
			Engine e = new Engine();
			e.addConnectionListener(new EngineConnectionListener(editor));
			// The engine is given the result of clone() as its only connection. The editor's own
			// object is kept in engineConnection for the identity check above. The connection mode
			// is then chosen by that connection's name.
			e.resetConnections(Collections.singletonList((Connection) c.clone()));
			e.setConnectionMode(c.getName());
			engine = e;
			engineConnection = c;
			return engine;
		}
	}
}
