package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files this user may execute.
 */
final class ExecutableFileFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.canExecute();
	}

	@Override
	public String getDescription() {
		return "Executable files";
	}
}
