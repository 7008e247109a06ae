/*
 * Checks that the Templates tab, a plug-in view inside a PluginViewWrapper, lists the template
 * names of whatever document the MainWindow holds. The list model is fetched once and read again
 * after another document is loaded and after the original is restored, so that same model must
 * follow both switches.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.TalvitecApp.onEdt;

import com.talvitec.model.core2.Document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/** MainWindow loads the example plug-in of the install's plugins folder as a tab that follows the document. */
class PluginTabTest {
	/**
	 * The elements are copied in order, so the comparison checks their order as well as their
	 * names.
	 */
	static List<Object> names(ListModel<?> model) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
			names.add(model.getElementAt(i));
		return names;
	}

	@Test
	void templatesTabFollowsTheDocument() throws Exception {
		MainWindow w = TalvitecApp.start();
		Document original = onEdt(w::getDocument);
		ListModel<?> names = onEdt(() -> TalvitecApp.find((PluginViewWrapper) w.tabs.getComponentAt(w.tabs.indexOfTab("Templates")), JList.class).getModel());
		assertEquals(List.of("Template"), onEdt(() -> names(names)));
		// The second document comes from splicing two templates in front of the system element of
		// AiToolsTest.EMPTY.
		Document other = onEdt(() -> new EditorContext(w).getDocument(AiToolsTest.EMPTY.replace("<system>",
				"<template><name>Train</name></template><template><name>Gate</name></template><system>")));
		try {
			AiToolsTest.load(w, other);
			assertEquals(List.of("Train", "Gate"), onEdt(() -> names(names)));
		} finally {
			// The original document is restored in finally so that later tests in the same
			// application see it.
			AiToolsTest.load(w, original);
		}
		assertEquals(List.of("Template"), onEdt(() -> names(names)));
	}
}
