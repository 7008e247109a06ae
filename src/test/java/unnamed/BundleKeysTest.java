package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Issue 12: every key the code reads from a bundle by a literal is in that bundle. */
class BundleKeysTest {
	/** bundle.getString("key"), Class.bundle.getString(("key")), getBundle("locale.X").getString("key"). */
	static final Pattern READ = Pattern.compile("([\\w.]+|\\))\\s*\\.getString\\(\\(?\"([^\"]+)\"\\)");
	static final Pattern MAIN = Pattern.compile("(getResourceString|bindAction(?:WithParam)?)\\(\"([^\"]+)\"");
	static final Pattern LITERAL = Pattern.compile("getBundle\\(\"(locale\\.\\w+)\"");

	/** The bundle a read refers to: a static field found by reflection, else the one bundle the file names. */
	static ResourceBundle bundle(String file, String qualifier, String source, int at) throws Exception {
		Matcher literal = LITERAL.matcher(qualifier.equals(")") ? source.substring(Math.max(0, at - 120), at) : source);
		String[] parts = qualifier.split("\\.");
		String owner = parts.length > 1 && Character.isUpperCase(parts[0].charAt(0)) ? parts[0] : file;
		for (String pkg : List.of("unnamed.", "com.talvitec.gui.")) {
			try {
				for (Class<?> c = Class.forName(pkg + owner); c != null; c = c.getSuperclass())
					for (Field f : c.getDeclaredFields())
						if (f.getName().equals(parts[parts.length - 1]) && Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							if (f.get(null) != null)
								return (ResourceBundle) f.get(null);
						}
			} catch (ClassNotFoundException e) {
				// another package
			}
		}
		String named = null;
		while (literal.find())
			named = literal.group(1);
		// PreferencesDialog and its OkAction are handed the main window's bundle.
		return named != null ? ResourceBundle.getBundle(named) : MainWindow.resourceBundle;
	}

	@Test
	void everyLiteralKeyIsInItsBundle() throws Exception {
		// Classes holding bundles are initialised with the options and look of the started program.
		TalvitecApp.start();
		List<String> missing = new ArrayList<>();
		try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
			for (Path path : files.filter(p -> p.toString().endsWith(".java")).toList()) {
				String source = Files.readString(path), file = path.getFileName().toString().replace(".java", "");
				for (Matcher m = READ.matcher(source); m.find();)
					if (!bundle(file, m.group(1), source, m.start()).containsKey(m.group(2)))
						missing.add(file + ": " + m.group(1) + " " + m.group(2));
				for (Matcher m = MAIN.matcher(source); m.find();)
					if (!(m.group(1).equals("getResourceString") ? com.talvitec.gui.Main.LOCALE : MainWindow.resourceBundle).containsKey(m.group(2)))
						missing.add(file + ": " + m.group(1) + " " + m.group(2));
			}
		}
		assertEquals(List.of(), missing);
	}
}
