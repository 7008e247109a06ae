/*
 * Tests the FileChooser wrapper by running its modal dialogs on the event thread and answering
 * them from the test thread, and tests ExecutableFileFilter on real files in a temporary folder.
 * answer starts the show call with invokeLater and polls the open windows until one contains a
 * JFileChooser. It then approves or cancels that chooser on the event thread and waits for the
 * show call's result; find is the recursive component search it uses.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The open and save dialogs: suffixes, the remembered directory, cancel; and the engine executable filter. */
class FileChooserTest {
	@TempDir
	Path dir;

	/** Shows the dialog, then approves the name typed into it (or cancels on null). */
	static boolean answer(java.util.function.BooleanSupplier show, String name) throws Exception {
		// The show call blocks until the modal dialog closes, so it runs as a later event and its
		// result comes back through this future.
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		EventQueue.invokeLater(() -> result.complete(show.getAsBoolean()));
		JFileChooser chooser = null;
		// Polls every 100 ms for at most 100 rounds, about ten seconds; if no chooser appears, c
		// stays null and the call on it below fails.
		for (int i = 0; chooser == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w) != null)
					chooser = find(w);
		}
		JFileChooser c = chooser;
		EventQueue.invokeAndWait(() -> {
			if (name == null) {
				c.cancelSelection();
			} else {
				// The name is resolved against the chooser's current folder, which setDirectory
				// pointed at the temp folder.
				c.setSelectedFile(new File(c.getCurrentDirectory(), name));
				c.approveSelection();
			}
		});
		return result.get();
	}

	static JFileChooser find(Component c) {
		if (c instanceof JFileChooser f)
			return f;
		if (c instanceof Container p)
			for (Component child : p.getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}

	@Test
	void saveAddsTheSuffixOnlyToNamesWithoutAKnownOne() throws Exception {
		FileChooser fc = new FileChooser(null);
		fc.addFilter("txt", "Text files (*.txt)");
		fc.addFilter("csv", "Comma-Separated-Value Files (*.csv)");
		fc.setDirectory(dir.toFile());
		assertTrue(answer(() -> fc.showSaveDialog("Save plot data", "csv"), "plot"));
		assertEquals(dir.resolve("plot.csv").toFile(), fc.selectedFile);
		assertEquals(fc.selectedFile.getPath(), fc.getSelectedPath());
		// Upper-case TXT still counts as a known suffix, so no .csv is appended.
		assertTrue(answer(() -> fc.showSaveDialog("Save plot data", "csv"), "plot.TXT"));
		assertEquals("plot.TXT", fc.selectedFile.getName());
		assertEquals(dir.toFile(), fc.directory, "the dialog remembers where it was");
	}

	@Test
	void openKeepsTheNameAndCancelKeepsTheLastChoice() throws Exception {
		FileChooser fc = new FileChooser(null);
		fc.addFilter("ta,xta,xml", "TALVITEC Files (*.xml,*.xta,*.ta)");
		fc.setDirectory(dir.toFile());
		assertTrue(answer(() -> fc.showOpenDialog("Open"), "model"));
		assertEquals("model", fc.selectedFile.getName());
		assertFalse(answer(() -> fc.showOpenDialog("Open"), null));
		assertEquals("model", fc.selectedFile.getName());
	}

	@Test
	void engineFilterShowsDirectoriesAndExecutables() throws Exception {
		File script = Files.writeString(dir.resolve("server"), "#!/bin/sh\n").toFile();
		File text = Files.writeString(dir.resolve("notes.txt"), "x").toFile();
		assertTrue(script.setExecutable(true));
		ExecutableFileFilter filter = new ExecutableFileFilter();
		assertTrue(filter.accept(dir.toFile()));
		assertTrue(filter.accept(script));
		assertFalse(filter.accept(text));
	}
}
