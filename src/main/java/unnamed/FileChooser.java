package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * An open and save dialog that remembers its directory and file between uses. Save adds the
 * given suffix to a name that has none of the filters' suffixes.
 */
final class FileChooser {
	private final Component parent;
	private final List<FileNameExtensionFilter> filters = new ArrayList<>();
	/** The chosen (or preset) file and the directory the dialog opens in; null for the defaults. */
	File selectedFile, directory;

	FileChooser(Component parent) {
		this.parent = parent;
	}

	/** Adds a filter for the comma-separated suffixes, such as "ta,xta,xml". */
	void addFilter(String suffixes, String description) {
		filters.add(new FileNameExtensionFilter(description, suffixes.split(",")));
	}

	void addFileFilter(String suffixes, String description) {
		addFilter(suffixes, description);
	}

	void setDirectory(File directory) {
		this.directory = directory;
	}

	void setSelectedFile(File file) {
		selectedFile = file;
	}

	boolean showOpenDialog(String title) {
		return show(title, JFileChooser.OPEN_DIALOG, null);
	}

	boolean chooseFile(String title) {
		return showOpenDialog(title);
	}

	boolean confirmOpen(String title) {
		return showOpenDialog(title);
	}

	/** Returns false when cancelled; otherwise selectedFile carries a suffix. */
	boolean showSaveDialog(String title, String suffix) {
		return show(title, JFileChooser.SAVE_DIALOG, suffix);
	}

	private boolean show(String title, int type, String suffix) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		chooser.setDialogType(type);
		for (FileNameExtensionFilter f : filters) {
			chooser.addChoosableFileFilter(f);
		}
		if (!filters.isEmpty()) {
			chooser.setFileFilter(filters.get(0));
		}
		if (selectedFile != null) {
			chooser.setSelectedFile(selectedFile);
		}
		if (chooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		selectedFile = suffix == null ? chooser.getSelectedFile() : withSuffix(chooser.getSelectedFile(), suffix);
		directory = chooser.getCurrentDirectory();
		return true;
	}

	/** The file, or the file with "." + suffix added when no filter accepts its name. */
	private File withSuffix(File file, String suffix) {
		String name = file.getName().toLowerCase();
		List<String> suffixes = new ArrayList<>(List.of(suffix));
		for (FileNameExtensionFilter f : filters) {
			suffixes.addAll(List.of(f.getExtensions()));
		}
		for (String s : suffixes) {
			if (name.endsWith("." + s.toLowerCase())) {
				return file;
			}
		}
		return new File(file.getPath() + "." + suffix);
	}

	String getSelectedPath() {
		return selectedFile == null ? null : selectedFile.getPath();
	}

	String getPath() {
		return getSelectedPath();
	}

	String getFileName() {
		return selectedFile == null ? null : selectedFile.getAbsolutePath();
	}

	/** A stream writing the selected file, or null when there is none. */
	OutputStream openOutputStream() throws FileNotFoundException {
		return selectedFile == null ? null : new FileOutputStream(selectedFile);
	}
}
