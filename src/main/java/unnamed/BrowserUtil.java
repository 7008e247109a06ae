/*
 * Opens a URL in a browser and reads a small key=value settings file. browse tries the Desktop API
 * first and, when it is unsupported or fails, falls back to OS-specific opener commands run
 * through runCommand. It stops at the first command that exits with status 0, and prints a message
 * to standard error if none does. readSettings is independent of browsing and returns a key-sorted
 * map.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class BrowserUtil {
	/**
	 * Runs the command and blocks until it exits. Exit status 0 counts as success; a non-zero
	 * status, or an IOException from exec such as a missing program, gives false.
	 */
	private static boolean runCommand(String[] command) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			if (p != null) {
				try {
					p.waitFor();
					if (p.exitValue() == 0) return true;
				} catch(IllegalThreadStateException | InterruptedException e2) {
					System.err.println(e2.getMessage());

					return true;
				}
			}
		} catch (IOException e3) {
			e3.printStackTrace(System.err);
		}
		return false;
	}

	public static void browse(URL url) {
		try {
			URI uri = url.toURI();
			
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();

				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						desktop.browse(uri); return;
					} catch(IOException e) {
						System.err.println("Browse to " + uri.toString() + " failed: " + e.getMessage());
					}
				}
			}

			String osName = System.getProperty("os.name").toLowerCase();

			// On Linux-like systems xdg-open is tried first, but only inside an XDG session. Next
			// comes the opener matching the GDMSESSION desktop, and then all three openers in
			// turn, whatever the session.
			if (osName.contains("linux") || osName.contains("unix") || osName.contains("aix")) {
				String[] cmd = new String[] { "xdg-open", uri.toASCIIString() };
				String xdgSession = System.getenv("XDG_SESSION_ID");
				
				if (xdgSession != null && !xdgSession.isEmpty()) {
					if (runCommand(cmd)) {
						return;
					}
				}

				String[] gnomeopen = new String[] { "gnome-open", uri.toASCIIString() };
				String[] kdeopen = new String[] { "kde-open", uri.toASCIIString() };
				String gdmSession = System.getenv("GDMSESSION");


				// A GDMSESSION such as "gnome-classic" selects gnome-open. If that command fails,
				// the kde test is still evaluated and then control falls through to the failsafes.
				if (gdmSession != null && (
					(gdmSession.toLowerCase().contains("gnome") && runCommand(gnomeopen)) ||
					(gdmSession.toLowerCase().contains("kde") && runCommand(kdeopen)))) {
					return;
				}

				/* Failsafes */
				if (runCommand(cmd)) return;
				if (runCommand(gnomeopen)) return;
				if (runCommand(kdeopen)) return;
			} else if (osName.contains("win")) {
			  if (runCommand(new String[] { "explorer", uri.toASCIIString() }))
			    return;
			} else if (osName.contains("mac")) {
			  if (runCommand(new String[] { "open", uri.toASCIIString() })) 
			    return;
			}

			System.err.println("Browse method is not supported: " + uri);
		} catch (URISyntaxException e1) {
			System.err.println(e1.getMessage());
		}
    }
	
	
	/**
	 * Reads key=value lines from ~/.talvitec/settings.ini. A missing home or file, or a read error,
	 * gives an empty map.
	 */
	public static Map<String,String> readSettings() {
		 TreeMap<String,String> settings = new TreeMap<String,String>();


		 String userHome = System.getProperty("user.home");

		 if (userHome == null || userHome.isEmpty()) {
			 return settings;
		 }
		 
		 Path          path     = Paths.get(userHome,".talvitec","settings.ini");
		 
		 if (!Files.exists(path)) return settings;

		 try (Stream<String> lines = Files.lines(path
		         ,Charset.defaultCharset())) {
		  lines.forEach(line -> {
		      // Splits on '=', so "a=b" stores a→b. A line such as "flag" or "a=" gives a single
		      // part, because split drops trailing empty strings, and is skipped. A repeated key
		      // keeps its last value.
		      String[] elems = line.split("=");
		      if (elems.length > 1) {
		          settings.put(elems[0], elems[1]);
		      }
		  });
		} catch (IOException e) {
			// An unreadable settings file is ignored
		}

		return settings;
	}
}
