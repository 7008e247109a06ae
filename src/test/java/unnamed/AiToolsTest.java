/*
 * Calls the chat assistant's tool objects directly on the main window's document. The test
 * replaces the model, builds one template with two locations and an edge, declares a variable,
 * checks syntax, then adds, verifies and traces a query before breaking the declarations again.
 * tool finds a tool by class in the assistant's list. editCopy and load swap in another document
 * and wait for the editor's queued work, and the test restores the window's original document in a
 * finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TalvitecApp.onEdt;

import com.talvitec.model.core2.Document;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The AI tools of the chat session build, check and verify a model in the window's document. */
class AiToolsTest {
	/**
	 * The system line names Lamp before any template of that name exists, so replacing the model
	 * with this text reports errors until addTemplate supplies it.
	 */
	static final String EMPTY = "<?xml version='1.0' encoding='utf-8'?>\n"
			+ "<!DOCTYPE nta PUBLIC '-//Talvitec//DTD Flat System 1.0//EN' 'http://www.talvitec.com/dtd/nta-1.0.dtd'>\n"
			+ "<nta><declaration/><system>system Lamp;</system><queries/></nta>";

	static <T> T tool(MainWindow w, Class<T> type) {
		// Returns the first tool of the given class, and throws NoSuchElementException when the
		// assistant has none.
		return w.assistantPanel.assistant.getTools().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	/** Puts a copy of the window's document in its place, loaded as the program loads a model. */
	static void editCopy(MainWindow w) throws Exception {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// Saving and parsing both run on the event thread, since they touch documents held by the
		// window.
		onEdt(() -> w.getDocument().saveXML(xml));
		load(w, onEdt(() -> new EditorContext(w).getDocument(xml.toString(StandardCharsets.UTF_8))));
	}

	/** MainWindow.loadModel, then the editor's deferred selection of the new document's first template has run. */
	static void load(MainWindow w, Document document) throws Exception {
		w.loadModel(document);
		// Each empty call returns only after events queued before it have run. The second one also
		// covers events that the first batch queues in turn.
		onEdt(() -> null);
		onEdt(() -> null);
	}

	@Test
	void toolsEditCheckAndVerifyTheDocument() throws Exception {
		MainWindow w = TalvitecApp.start();
		Document original = onEdt(w::getDocument);
		ModelTools model = tool(w, ModelTools.class);
		DeclarationTools declarations = tool(w, DeclarationTools.class);
		QueryTools queries = tool(w, QueryTools.class);
		QueryVerifier verifier = tool(w, QueryVerifier.class);
		try {
			// Blank and non-TALVITEC input are rejected with a ToolException before the document
			// changes.
			assertEquals("xml cannot be null or blank.", assertThrows(ToolException.class, () -> model.replaceModel(" ")).getMessage());
			assertTrue(assertThrows(ToolException.class, () -> model.replaceModel("<nta/>")).getMessage().contains("does not look like a TALVITEC document"));
			String r = model.replaceModel(EMPTY); assertTrue(r.startsWith("Model contains syntax/semantic errors"), r);
			model.addTemplate("Lamp");
			model.addLocation("Lamp", "Off", 0, 0, "", "normal", true, "");
			model.addLocation("Lamp", "On", 100, 0, "", "normal", false, "");
			// The target is given by position, location[2], which is On, while the source is given
			// by name.
			model.addEdge("Lamp", "Off", "location[2]", "", "", "", "x = 1", null, null);
			// Declares x so that the edge's assignment and the query compile.
			declarations.setGlobalDeclarations("int x;");
			assertEquals("Template names: Lamp", model.getTemplateList());
			assertEquals("templateName cannot be null or blank.", assertThrows(ToolException.class, () -> model.getTemplate(" ")).getMessage());
			assertEquals("element cannot be null or blank.", assertThrows(ToolException.class, () -> model.deleteElement("Lamp", "")).getMessage());
			assertEquals("The model has no issues.", model.checkSyntax());
			queries.insertQuery("E<> Lamp.On and x == 1", "", 0);
			// Only query 0 exists, so index 9 selects nothing and the call is refused.
			assertTrue(assertThrows(ToolException.class, () -> verifier.verifyQueries(new int[] { 9 }, null, null)).getMessage().startsWith("None of the indices is a query"));
			VerificationTools verification = tool(w, VerificationTools.class);
			assertEquals("Set --diagnostic to 1 (Some) for query 0", verification.setQueryOption(0, "--diagnostic", "1"));
			// Verification starts in the background. getVerificationResults waits up to the given
			// limit for it to finish.
			assertTrue(verifier.verifyQueries(new int[] { 0 }, 30, null).startsWith("Started verifying 1 query"));
			String results = verifier.getVerificationResults(30);
			assertTrue(results.startsWith("VERIFICATION DONE") && results.contains("Property is satisfied"), results);
			String trace = verification.getQueryTrace(0, null, null);
			assertTrue(trace.contains("Lamp.On"), trace);
			// The missing semicolon stops compilation, so the next verification is refused instead
			// of started.
			declarations.setGlobalDeclarations("int x");
			assertTrue(verifier.verifyQueries(new int[] { 0 }, null, null).startsWith("The model does not compile"));
		} finally {
			// Restores the window's original document even after a failed assertion.
			load(w, original);
		}
	}
}
