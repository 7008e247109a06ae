/*
 * Shows a modal list of names drawn as check boxes. Clicks toggle flags in a clone of the caller's
 * array. OK marks the dialog approved and disposes it. showDialog blocks in setVisible until the
 * dialog closes, then copies the clone back only if it was approved. select, choose and show each
 * just delegate to showDialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A modal list of check boxes. A click toggles a name; OK copies the choice into the caller's
 * array, Cancel leaves it as it was.
 */
final class VariableSelectDialog extends JDialog {
	final String[] names;
	final boolean[] selected;
	private boolean approved;

	private VariableSelectDialog(Frame owner, String title, String[] names, boolean[] selected) {
		super(owner, title, true);
		this.names = names;
		// Working on a clone means Cancel, or closing the window, which also leaves approved
		// false, changes nothing for the caller.
		this.selected = selected.clone();
		JList<String> list = new JList<>(names);
		list.setCellRenderer(new CheckBoxListRenderer(this));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// JList returns -1 only for an empty list. A click below the last row gives the
				// nearest index, so it toggles the last name.
				int i = list.locationToIndex(e.getPoint());
				if (i >= 0) {
					VariableSelectDialog.this.selected[i] = !VariableSelectDialog.this.selected[i];
					list.repaint();
				}
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			approved = true;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter confirms, as clicking OK does.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Returns true, with selected updated, when the user confirmed. */
	static boolean showDialog(Frame owner, String title, String[] names, boolean[] selected) {
		VariableSelectDialog dialog = new VariableSelectDialog(owner, title, names, selected);
		// On a modal dialog this call returns only once dispose has run.
		dialog.setVisible(true);
		if (dialog.approved) {
			// The clone has the caller's length, so the copy fills the caller's array exactly.
			System.arraycopy(dialog.selected, 0, selected, 0, selected.length);
		}
		return dialog.approved;
	}

	static boolean select(Frame owner, String title, String[] names, boolean[] selected) {
		return showDialog(owner, title, names, selected);
	}

	static boolean choose(Frame owner, String title, String[] names, boolean[] selected) {
		return showDialog(owner, title, names, selected);
	}

	static boolean show(Frame owner, String title, String[] names, boolean[] selected) {
		return showDialog(owner, title, names, selected);
	}
}
