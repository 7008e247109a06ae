package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TalvitecApp.answerDialogs;
import static unnamed.TalvitecApp.click;
import static unnamed.TalvitecApp.onEdt;
import static unnamed.TalvitecApp.waitFor;

import com.talvitec.gui.Main;
import com.talvitec.gui.MainOptions;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file and model jobs through the File and View menus of the running program. */
class ModelLifecycleTest {
	@TempDir
	Path dir;
	MainWindow w;
	File currentDir;
	/** Texts of the dialogs answered, and of those closed unanswered. */
	final List<String> answered = new ArrayList<>(), dialogs = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		w = TalvitecApp.start();
		currentDir = Main.getCurrentDir();
		answer(null);
		ready();
		idle();
	}

	/** Leaves a new model and the old current directory (the engine's working directory) behind. */
	@AfterEach
	void reset() throws Exception {
		try {
			onEdt(() -> {
				Main.setCurrentDir(currentDir);
				Main.mainOptions.recentOpenedFiles.removeIf(p -> p.startsWith(dir.toString()));
				w.newModel();
			});
			settle();
			ready();
			assertEquals(List.of(), dialogs);
		} finally {
			answerDialogs(null);
		}
	}

	/** Dialogs from now on: file choosers stay, the one with the button text is answered, others are closed and recorded. */
	void answer(String button) {
		answerDialogs(d -> {
			if (FileChooserTest.find(d) != null)
				return true;
			String texts = TalvitecApp.texts(d);
			if (button != null && click(button).apply(d)) {
				answered.add(texts);
				return true;
			}
			dialogs.add(texts);
			d.dispose();
			return true;
		});
	}

	JMenuItem menu(String... path) {
		MenuElement m = w.getJMenuBar();
		for (String text : path) {
			MenuElement next = null;
			for (MenuElement e : (m instanceof JMenu jm ? jm.getPopupMenu() : m).getSubElements())
				if (e instanceof JMenuItem i && text.equals(i.getText()))
					next = i;
			assertTrue(next != null, text);
			m = next;
		}
		return (JMenuItem) m;
	}

	/** Approves the given file (null: the one it shows) in the file chooser that opens, and returns that file. */
	static File approve(File file) throws Exception {
		JFileChooser chooser = null;
		for (int i = 0; chooser == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window win : Window.getWindows())
				if (win.isShowing() && FileChooserTest.find(win) != null)
					chooser = FileChooserTest.find(win);
		}
		JFileChooser c = chooser;
		return onEdt(() -> {
			if (file != null)
				c.setSelectedFile(file);
			c.approveSelection();
			return c.getSelectedFile();
		});
	}

	/** Runs what the event queue holds, and what that queues in turn (the editor shows a new model in two steps). */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++)
			onEdt(() -> {});
	}

	void load(File f) throws Exception {
		onEdt(() -> w.loadFile(f));
		settle();
		ready();
	}

	/**
	 * Waits until the engine is connected and the window has its options. A model opened,
	 * reloaded or pasted disconnects the engine first, and what it has not answered by then is
	 * reported as an error.
	 */
	void ready() throws Exception {
		w.engine.connect().get(30, TimeUnit.SECONDS);
		waitFor(30, () -> w.queriesTab.checkQueryAction.isEnabled());
	}

	/** Waits until the engine has answered what was asked before, such as the simulators, which start on each compiled system. */
	void idle() throws Exception {
		for (int i = 0; i < 4; i++) {
			w.engine.getLicensee().get(30, TimeUnit.SECONDS);
			settle();
		}
	}

	File example(String name) throws Exception {
		File f = dir.resolve(name).toFile();
		try (InputStream in = getClass().getResourceAsStream("/com/talvitec/model/examples/" + name)) {
			Files.copy(in, f.toPath());
		}
		return f;
	}

	Document doc() {
		return w.getDocument();
	}

	void edit() {
		doc().setProperty("declaration", doc().getPropertyValue("declaration") + "\nint edited;");
	}

	@Test
	void newReplacesAnEditedModelOnceTheGuardIsAnswered() throws Exception {
		load(example("train-gate.xml"));
		onEdt(this::edit);
		answer("Don't Save");
		onEdt(() -> menu("File", "New").doClick());
		answer(null);
		onEdt(() -> {
			assertEquals(1, answered.size());
			assertEquals(1, doc().getTemplateList().size());
			assertNull(doc().getPropertyValue("#file"));
			assertTrue(w.confirmUnsavedChanges(), "a new model has nothing to save");
		});
		ready();
	}

	@Test
	void openLoadsTheChosenFileAndADroppedOne() throws Exception {
		File a = example("train-gate.xml"), b = example("lamp.xml");
		EventQueue.invokeLater(() -> menu("File", "Open...").doClick());
		approve(a);
		waitFor(10, () -> a.equals(doc().getPropertyValue("#file")));
		settle();
		ready();
		onEdt(() -> {
			assertEquals("Train", doc().getTemplateList().get(0).getPropertyValue("name"));
			assertTrue(w.getTitle().startsWith("train-gate.xml"), w.getTitle());
			assertEquals(a.getPath(), Main.mainOptions.recentOpenedFiles.get(0));
			assertTrue(w.confirmUnsavedChanges());
			((FileDropTarget) w.getDropTarget()).onFileDropped(b);
			assertEquals(b, doc().getPropertyValue("#file"));
		});
		settle();
		ready();
	}

	@Test
	void openExampleOpensItUntitled() throws Exception {
		waitFor(30, () -> w.openExampleMenu.isEnabled());
		onEdt(() -> {
			menu("File", "Open Example", "lamp").doClick();
			assertEquals("lamp.xml", doc().getPropertyValue("#name"));
			assertFalse(doc().isPropertyLocal("#file"), "saving goes through Save As");
			assertEquals(2, doc().getTemplateList().size());
		});
		settle();
		ready();
	}

	@Test
	void openRecentReopensAFileAndDropsAMissingOne() throws Exception {
		File a = example("train-gate.xml"), b = example("lamp.xml");
		load(a);
		load(b);
		onEdt(w::newModel);
		settle();
		ready();
		onEdt(() -> recent(a).doClick());
		settle();
		ready();
		onEdt(() -> assertEquals(a, doc().getPropertyValue("#file")));
		Main.mainOptions.save();
		Files.delete(b.toPath());
		answer("OK");
		onEdt(() -> recent(b).doClick());
		answer(null);
		onEdt(() -> {
			assertTrue(answered.size() == 1 && answered.get(0).contains(b.getPath()), answered.toString());
			assertEquals(a, doc().getPropertyValue("#file"));
			assertFalse(Main.mainOptions.recentOpenedFiles.contains(b.getPath()));
			assertNull(recent(b));
			Main.mainOptions.save();
			MainOptions saved = new MainOptions();
			saved.load();
			assertEquals(Main.mainOptions.recentOpenedFiles, saved.recentOpenedFiles, "a restart shows the same list");
		});
	}

	JMenuItem recent(File f) {
		for (MenuElement e : menu("File", "Open Recent").getSubElements()[0].getSubElements())
			if (e instanceof JMenuItem i && f.getPath().equals(i.getToolTipText()))
				return i;
		return null;
	}

	@Test
	void saveWritesTheFileAndSaveAsXtaAlsoTheQueries() throws Exception {
		File a = example("train-gate.xml"), xta = dir.resolve("gate.xta").toFile();
		load(a);
		onEdt(() -> {
			edit();
			menu("File", "Save").doClick();
			assertTrue(w.confirmUnsavedChanges());
		});
		assertTrue(Files.readString(a.toPath()).contains("int edited;"));
		EventQueue.invokeLater(() -> menu("File", "Save As...").doClick());
		approve(xta);
		assertEquals(dir.resolve("gate.q").toFile(), approve(null), "the queries go beside the model");
		waitFor(30, () -> xta.equals(doc().getPropertyValue("#file")));
		assertTrue(Files.readString(xta.toPath()).contains("process Train"));
		assertTrue(Files.readString(dir.resolve("gate.q")).contains("E<> Train.Cross"));
	}

	/** Saving to an .xta file while the engine cannot be reached ends: the file is written and a warning says the model has errors. */
	@Test
	void saveToXtaEndsWhenTheEngineCannotBeReached() throws Exception {
		File xta = dir.resolve("gate.xta").toFile();
		load(example("train-gate.xml"));
		EventQueue.invokeLater(() -> menu("File", "Save As...").doClick());
		approve(xta);
		approve(null);
		waitFor(30, () -> xta.equals(doc().getPropertyValue("#file")));
		answerDialogs(d -> {
			if (FileChooserTest.find(d) != null)
				FileChooserTest.find(d).approveSelection();
			else
				answered.add(TalvitecApp.texts(d));
			d.dispose();
			return true;
		});
		try (AutoCloseable unreachable = TalvitecApp.unreachableEngine()) {
			onEdt(this::edit);
			// Saved off the event thread, so that a save that never ends cannot stop that thread for good.
			CompletableFuture<Boolean> saved = CompletableFuture.supplyAsync(() -> w.saveSystem(false));
			assertTrue(saved.get(30, TimeUnit.SECONDS));
		}
		waitFor(10, () -> answered.stream().anyMatch(t -> t.contains("The model was saved, but it contains errors.")));
		assertTrue(Files.readString(xta.toPath()).contains("int edited;"));
	}

	@Test
	void reloadRecompilesTheEditedModel() throws Exception {
		load(example("train-gate.xml"));
		onEdt(() -> {
			edit();
			assertNull(w.systemHolder.get());
			menu("View", "Reload Simulators").doClick();
		});
		waitFor(30, () -> w.reloadAction.isEnabled() && w.systemHolder.get() != null
				&& doc().getVersion().equals(w.systemHolder.get().getDocument().getVersion()));
		idle();
	}

	@Test
	void copyModelWrapsTheXmlAndPasteModelLoadsBareXml() throws Exception {
		load(example("train-gate.xml"));
		onEdt(() -> menu("File", "Copy Model to Clipboard").doClick());
		String copied = ClipboardUtil.readText(ClipboardUtil.getClipboard());
		String prefix = Main.mainOptions.modelPrefix, suffix = Main.mainOptions.modelSuffix;
		assertTrue(copied.startsWith(prefix + System.lineSeparator() + "<?xml") && copied.strip().endsWith(suffix), copied);
		String xml = copied.substring(prefix.length(), copied.lastIndexOf(suffix));
		onEdt(w::newModel);
		settle();
		ready();
		// The wrapped text is not a model: it is refused and the model stays.
		answer("Close");
		onEdt(() -> menu("File", "Paste Model from Clipboard").doClick());
		answer(null);
		onEdt(() -> {
			assertTrue(answered.get(0).contains("Clipboard does not contain TALVITEC XML document"), answered.get(0));
			assertEquals(1, doc().getTemplateList().size());
		});
		ClipboardUtil.copyText(xml);
		onEdt(() -> menu("File", "Paste Model from Clipboard").doClick());
		settle();
		onEdt(() -> assertEquals("Train", doc().getTemplateList().get(0).getPropertyValue("name")));
		waitFor(30, () -> w.systemHolder.get() != null && w.systemHolder.get().getDocument().getTemplateList().size() == 2);
		idle();
	}

	@Test
	void exitAndClosingAreCancelledByTheGuard() throws Exception {
		onEdt(this::edit);
		answer("Cancel");
		// Were the guard to let it pass, the test JVM would exit.
		onEdt(() -> assertFalse(w.confirmUnsavedChanges()));
		onEdt(() -> {
			menu("File", "Exit").doClick();
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			assertTrue(w.isShowing());
			assertEquals(3, answered.size());
			assertTrue(((String) doc().getPropertyValue("declaration")).endsWith("int edited;"));
		});
	}
}
