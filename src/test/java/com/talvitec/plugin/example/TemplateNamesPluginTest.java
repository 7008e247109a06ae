package com.talvitec.plugin.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Template;
import com.talvitec.plugin.Plugin;
import com.talvitec.plugin.PluginWorkspace;
import com.talvitec.plugin.Registry;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.PluginRegistry;
import unnamed.PluginViewWrapper;

class TemplateNamesPluginTest {
	/** The example jar of target/plugins, or one built here from the compiled class and its manifest entry. */
	private static File exampleJar(Path dir) throws Exception {
		File[] built = new File("target/plugins").listFiles((d, n) -> n.endsWith(".jar"));
		if (built != null && built.length > 0)
			return built[0];
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Talvitec-Plugin", TemplateNamesPlugin.class.getName());
		String entry = TemplateNamesPlugin.class.getName().replace('.', '/') + ".class";
		File jar = dir.resolve("example.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(TemplateNamesPlugin.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		return jar;
	}

	private static Document document(String... templates) {
		Document doc = new Document(new DocumentPrototype());
		for (String name : templates) {
			Template t = doc.createTemplate();
			t.setProperty("name", name);
			doc.insert(t, doc.getLast());
		}
		return doc;
	}

	@Test
	void loadedPluginShowsAndFollowsTheTemplateNames(@TempDir Path dir) throws Exception {
		File file = exampleJar(dir);
		SwingUtilities.invokeAndWait(() -> {
			try (JarFile jar = new JarFile(file, false, JarFile.OPEN_READ)) {
				PluginRegistry registry = new PluginRegistry();
				registry.getDocumentRepository().put(document("P", "Q"));
				// as MainWindow: the class named in the manifest, in its own loader, created with the Registry
				// (the parent is the loader of the application classes, the system one in the program)
				String name = jar.getManifest().getMainAttributes().getValue("Talvitec-Plugin");
				var loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
				Object plugin = loader.loadClass(name).getConstructor(Registry.class).newInstance(registry);
				PluginWorkspace[] workspaces = ((Plugin) plugin).getWorkspaces();
				assertEquals(1, workspaces.length);
				PluginViewWrapper view = new PluginViewWrapper(workspaces[0]);
				assertEquals("Templates", view.getTitle());
				assertSame(workspaces[0].getComponent(), view.getComponent(0));
				ListModel<?> names = ((JList<?>) ((JScrollPane) view.getComponent(0)).getViewport().getView()).getModel();
				assertEquals(List.of("P", "Q"), List.of(names.getElementAt(0), names.getElementAt(1)));
				registry.getDocumentRepository().put(document("Train"));
				assertEquals(1, names.getSize());
				assertEquals("Train", names.getElementAt(0));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
