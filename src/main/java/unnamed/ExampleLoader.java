/*
 * Background worker that lists the bundled example XML files, either from a directory on the class
 * path or from entries inside the running jar, then builds the examples menu from them.
 * doInBackground returns a sorted list of paths relative to the examples folder. done runs on the
 * event thread, turns each folder segment into a nested submenu and each file into a menu item,
 * and enables the menu only when at least one example was found.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingWorker;

final class ExampleLoader extends SwingWorker {
    /**
     * Read by OpenExampleAction to reach the main window.
     */
    final MainWindow mainFrame;

    ExampleLoader(MainWindow mainFrame){
        this.mainFrame = mainFrame;
    }

    @Override
    protected final void done() {
        try {
            List<String> examples = (List<String>)get();

            // Submenus are cached by their full folder path, so folders of the same name under
            // different parents stay separate.
            Map<String, JMenu> categories = new HashMap<>();

            if(examples.size() > 0){
                examples.forEach((item) -> {
                    String path = item;
                    JMenu menu = mainFrame.openExampleMenu;
                    String key = "";

                    // Consumes one folder per pass: "a/b/x.xml" creates or reuses the submenus
                    // keyed "/a" and "/a/b", leaving path "x.xml".
                    while (path.contains("/")) {
                        String folder = path.substring(0, path.indexOf('/'));
                        key = key + "/" + folder;
                        path = path.substring(path.indexOf('/') + 1);
                        JMenu submenu = categories.computeIfAbsent(key, k -> new JMenu(folder));
                        menu.add(submenu);
                        menu = submenu;
                    }

                    // The label drops ".xml", while the full relative item is kept as the resource
                    // path for the action.
                    path = path.replace(".xml", "");
                    menu.add(new JMenuItem(new OpenExampleAction(this, path, item)));
                });

                mainFrame.openExampleMenu.setEnabled(true);
            }
        } catch (InterruptedException | ExecutionException e) {
            // On failure the menu is not enabled here and only a warning is printed.
            System.out.println("Warning: failed loading example networks");
        }
    }

    @Override
    protected final Object doInBackground() throws IOException, URISyntaxException {
        String[] items = null;
        URL dirURL;

        // Exploded class path: walk the directory tree and convert file separators so paths look
        // like jar entry names.
        if ((dirURL = Thread.currentThread().getContextClassLoader().getResource("com/talvitec/model/examples/")) != null && dirURL.getProtocol().equals("file")) {
            Path myPath = Paths.get(dirURL.toURI());
            try (Stream<Path> walk = Files.walk(myPath)) {
                items = walk
                        .filter(p -> p.toString().endsWith(".xml"))
                        .map(n -> myPath.relativize(n).toString().replace(File.separatorChar, '/'))
                        .toArray(String[]::new);
            }
        }

        // With no examples directory resource, this class's own .class resource is looked up to
        // find the archive it was loaded from.
        if (dirURL == null) {
            String me = getClass().getName().replace(".", "/") + ".class";
            dirURL = Thread.currentThread().getContextClassLoader().getResource(me);
        }

        if (dirURL.getProtocol().equals("jar")) {
            // A jar URL path has the form "file:...!/entry"; skipping 5 characters drops "file:"
            // and cutting at '!' leaves the jar file path, which is then URL-decoded as UTF-8.
            String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf('!'));

            JarFile jar;
            Enumeration<JarEntry> entries = (jar = new JarFile(URLDecoder.decode(jarPath, StandardCharsets.UTF_8))).entries();
            // A set keeps each entry name once.
            Set<String> result = new HashSet<>();

            while (entries.hasMoreElements()) {
                String name;

                if ((name = entries.nextElement().getName()).startsWith("com/talvitec/model/examples/") && name.endsWith(".xml")) {
                    // 28 is the length of "com/talvitec/model/examples/", leaving the path relative
                    // to that folder.
                    result.add(name.substring(28));
                }
            }

            items = result.toArray(new String[0]);
            jar.close();
        }

        // Sorting gives the menu a stable alphabetical order and keeps files of the same folder
        // next to each other.
        Arrays.sort(items);
        return List.of(items);
    }
}
