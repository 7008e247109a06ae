/*
 * Runs the program's Main in a separate JVM. The working directory and the user preferences root
 * both sit in a per-test temp directory, and the exit status and both output streams are captured
 * through files. The tests check export, XTA export, help and option errors against messages built
 * from the program's own resource bundle. ExitProbe runs Main inside that child JVM and polls
 * until the main window is showing and the check-query action is enabled. It then prints the look
 * and feel and the default colours of a new edge and its guard, and triggers File > Exit. It exits
 * with status 3 if that never completes.
 */
package com.talvitec.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.BinaryResolution;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.ModelColors;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.MainWindow;

/** The command line as a user runs it: Main in a JVM of its own, its exit status and messages. */
class CommandLineTest {
	@TempDir
	Path dir;
	final String model = Path.of(getClass().getResource("/com/talvitec/model/examples/train-gate.xml").getPath()).toString();

	record Run(int status, String out, String err) {
	}

	/** Runs the class with the arguments in dir, with preferences of its own. */
	Run run(String mainClass, List<String> jvmOptions, String... args) throws Exception {
		// The child runs with dir as its working directory, so relative class path entries are
		// made absolute first.
		String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(e -> new File(e).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				"-Djava.util.prefs.userRoot=" + dir.resolve("prefs")));
		cmd.addAll(jvmOptions);
		cmd.add(mainClass);
		cmd.addAll(List.of(args));
		File out = dir.resolve("stdout").toFile(), err = dir.resolve("stderr").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
		// A process still running after 60 seconds is killed and awaited, because exitValue throws
		// while a process is alive.
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		return new Run(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	Run main(String... args) throws Exception {
		// Headless mode lets Main run without a display.
		return run(Main.class.getName(), List.of("-Djava.awt.headless=true"), args);
	}

	/** Runs Main, which must end with status 1 and print the message on stderr. */
	Run fails(String message, String... args) throws Exception {
		Run run = main(args);
		assertEquals(1, run.status(), run.err());
		assertTrue(run.err().contains(message), run.err());
		return run;
	}

	static String message(String key, Object... args) {
		// Expected texts are formatted from Main's own bundle, so the tests follow the program's
		// wording and locale.
		return MessageFormat.format(Main.LOCALE.getString(key), args);
	}

	@Test
	void exportDrawsATemplateOrAllAndStopsOnBadArguments() throws Exception {
		// A label with a colour of its own keeps it in the vector formats.
		Path red = dir.resolve("red.xml");
		// The replace needs an exact match on the guard label with x="50". Without that match the
		// file is unchanged, and the colour check below fails.
		Files.writeString(red, Files.readString(Path.of(model)).replace("kind=\"guard\" x=\"50\"", "kind=\"guard\" color=\"#ff0000\" x=\"50\""));
		assertEquals(0, main("--export", "Train", "out.svg", red.toString()).status());
		String svg = Files.readString(dir.resolve("out.svg"));
		assertTrue(svg.contains("<svg"));
		for (String name : new String[] {"Far", "Near", "Cross"})
			assertTrue(svg.contains(">" + name + "</text>"), name);
		// (?s) lets the dot cross line breaks. The fill must sit on the text element that holds
		// the escaped guard x &gt;= 3.
		assertTrue(svg.matches("(?s).*fill=\"#ff0000\"[^>]*>x &gt;= 3</text>.*"), "the guard keeps its colour");
		assertEquals(0, main("--export", "system", "all.eps", model).status());
		// With "system" as the template name, one file per template is written, named after the
		// template, not the given all.eps.
		assertTrue(Files.exists(dir.resolve("Train.eps")) && Files.exists(dir.resolve("Gate.eps")));
		fails(message("m_templateNotFoundError", "Nope"), "--export", "Nope", "out.svg", model);
		fails(message("m_handleOption_formatNotSupported", "out.foo"), "--export", "Train", "out.foo", model);
	}

	@Test
	void exportXtaSavesTheModelInTheFormatOfTheName() throws Exception {
		assertEquals(0, main("--export-xta", "out.xta", model).status());
		assertTrue(Files.readString(dir.resolve("out.xta")).contains("process Train"));
		fails(message("m_provideSpecError"), "--export-xta", "out.xta");
	}

	/** A model path with a space in it is read as a file. */
	@Test
	void modelPathWithASpaceIsReadAsAFile() throws Exception {
		Path spaced = dir.resolve("train gate.xml");
		Files.copy(Path.of(model), spaced);
		Run run = main("--export-xta", "out.xta", spaced.toString());
		assertEquals(0, run.status(), run.err());
		assertTrue(Files.readString(dir.resolve("out.xta")).contains("process Train"));
	}

	@Test
	void helpShowsTheUsageAndBadOptionsStopTheStart() throws Exception {
		Run help = main("--help");
		assertEquals(0, help.status());
		// The usage ends with one newline. An unknown option prints the same usage on stdout and
		// still ends with status 1.
		assertEquals(message("m_usage") + "\n", help.out());
		assertEquals(help.out(), fails(message("m_handleOption_unknownOption", "-x"), "-x").out());
		fails("Unsupported theme name: Nope", "--theme", "Nope");
		fails("No server path provided", "--enginePath");
	}

	/** The theme and the engine given take effect; File > Exit then saves the options and ends the program. */
	@Test
	void themeAndEnginePathTakeEffectAndExitSavesTheOptions() throws Exception {
		Path engine = dir.resolve("engine"), started = dir.resolve("started");
		String install = new File(System.getProperty("talvitec.install", "target")).getAbsolutePath();
		// The script creates a marker file and then execs the real server with the same arguments.
		// The marker's existence therefore proves the program started the given engine path.
		Files.writeString(engine, "#!/bin/sh\ntouch '" + started + "'\nexec '" + install + "/bin/server' \"$@\"\n");
		assertTrue(engine.toFile().setExecutable(true));
		Run run = run(ExitProbe.class.getName(), List.of("-Dtalvitec.install=" + install),
				"--theme", "FLATLAF_DARK", "--enginePath", engine.toString());
		assertEquals(0, run.status(), run.out() + run.err());
		assertTrue(run.out().contains("look and feel: FlatLaf Dark"), run.out());
		int fg = ModelColors.getDarkColors().foreground.getRGB();
		// %x of getRGB includes the alpha byte. Both the edge colour and the guard label colour
		// must equal the dark theme's foreground.
		assertTrue(run.out().contains(String.format("edge and label: %x %x", fg, fg)), "the defaults follow the theme: " + run.out());
		assertTrue(Files.exists(started));
		try (Stream<Path> files = Files.walk(dir.resolve("prefs"))) {
			// The chosen theme must have been written to some preferences file when the program
			// exited.
			assertTrue(files.filter(Files::isRegularFile).anyMatch(f -> read(f).contains("value=\"FLATLAF_DARK\"")));
		}
	}

	static String read(Path f) {
		try {
			return Files.readString(f);
		} catch (Exception e) {
			// Wrapped so read can be used inside the stream lambda, which cannot throw checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/** Starts the program as Main does, waits until it is connected to its engine, then chooses File > Exit. */
	public static final class ExitProbe {
		public static void main(String[] args) throws Exception {
			// Set before Main.main runs, so the install directory passed by the test is the one
			// used.
			Main.binaryResolution = new BinaryResolution(new File(System.getProperty("talvitec.install")).getAbsoluteFile());
			Main.main(args);
			// 600 polls of 100 ms give 60 seconds, the same limit run waits for the child.
			for (int i = 0; i < 600; i++) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames())
					if (f instanceof MainWindow w && w.isShowing() && w.queriesTab.checkQueryAction.isEnabled()) {
						System.out.println("look and feel: " + UIManager.getLookAndFeel().getName());
						Edge e = w.getDocument().createTemplate().createEdge();
						System.out.printf("edge and label: %x %x%n", e.getColor().getRGB(), ((Color) e.getProperty("guard").getPropertyValue("color")).getRGB());
						// The exit action runs on the event thread. The 30-second sleep leaves
						// time for it to end the JVM. If it does not, polling resumes, and the
						// System.exit(3) below reports the failure.
						EventQueue.invokeLater(() -> w.exitAction.actionPerformed(null));
						Thread.sleep(30000);
					}
			}
			System.exit(3);
		}
	}
}
