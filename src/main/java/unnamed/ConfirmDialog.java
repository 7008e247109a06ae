/*
 * Wraps a yes/no option dialog with a fixed title and a default parent.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConfirmDialog {
	private String title;
	private Component parent;

	public ConfirmDialog(Component parent, String title) {
		this.title = title;
		this.parent = parent;
	}

	public final boolean confirm(String message){
		return confirm(parent, message);
	}
	
	/**
	 * Only YES_OPTION returns true, so closing the dialog without choosing counts as no.
	 */
	public final boolean confirm(Component owner, String message){
		return JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
