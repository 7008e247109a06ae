package unnamed;

import com.talvitec.ai.LlmConfig;
import com.talvitec.gui.Main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A dialog for editing the list of configured large language models, each a {@link LlmConfig}
 * entry with a free-form title.
 * <p>
 * Every model is shown as a {@link ModelEntryPanel} row. The type chosen in a row brings either a
 * {@link ProviderPanel provider panel} or a {@link McpPortPanel} in its connection section.
 */
public final class LlmConfigDialog extends JDialog {

	/** The predefined base URLs. */
	static final String[] providerUrls = {
			"https://api.openai.com/v1",
			"https://api.groq.com/openai/v1",
			"https://api.llama.com/compat/v1",
			"https://api.deepseek.com",
			"https://api.x.ai/v1",
			"https://openrouter.ai/api/v1",
			"https://api.together.xyz/v1",
			"https://generativelanguage.googleapis.com/v1beta/openai/",
			"http://localhost:11434/v1",
			"http://localhost:1234/v1"
	};

	/**
	 * New rows start as the MCP type, so "Add" needs a free port before anything else.
	 */
	private static final LlmProvider defaultProvider = LlmProvider.MCP;

	JPanel entriesPanel;

	/** The owning assistant panel. */
	final MainWindow assistantPanel;

	/** The model rows, in display order. */
	final ArrayList<ModelEntryPanel> entries = new ArrayList<>();

	/** The first port at or above {@code port} not already in {@code usedPorts}. */
	static int nextFreePort(int port, Set<Integer> usedPorts) {
		// Never passes 65535: if every port up to it is taken, 65535 itself is returned. For
		// example, start 8765 with {8765, 8766} used gives 8767.
		while (usedPorts.contains(port) && port < 65535) {
			port++;
		}
		return port;
	}

	/** A size of 16, scaled by the user's font scale. */
	static int scaledFontSize() {
		// For example, a font scale of 1.5 gives 24.
		return Math.round(16f * Main.mainOptions.fontScale);
	}

	public LlmConfigDialog(final MainWindow assistantPanel, final List<LlmConfig> models) {
		super(assistantPanel, "Edit Large Language Model connection", true);
		this.assistantPanel = assistantPanel;

		final JPanel paneBody = new JPanel(new BorderLayout());

		rootPane.getContentPane().setLayout(new BorderLayout());
		entriesPanel = new JPanel();
		entriesPanel.setLayout(new BoxLayout(entriesPanel, BoxLayout.Y_AXIS));

		// Row list (scrollable)
		final JScrollPane scroll = new JScrollPane(entriesPanel);
		scroll.getVerticalScrollBar().setUnitIncrement(8);
		rootPane.getContentPane().add(scroll, BorderLayout.CENTER);

		// Existing entries in the current order
		reloadEntries(models);

		// Add a new entry
		final JButton addBtn = new JButton("Add");
		addBtn.setToolTipText("Adds a new model; choose its provider in the new entry");
		addBtn.addActionListener(e
				-> {
				// Start with the default provider, with its default model and URL
				final LlmProvider provider = defaultProvider;
				// Pick an MCP port no row uses yet
				int port = nextFreePort(8765, usedPorts(null));

				final LlmConfig model = new LlmConfig("", provider.apiProvider, provider.defaultModel,
						provider.defaultBaseUrl, "", port);
				// A fresh row always holds an auto-generated title
				final ModelEntryPanel entry = new ModelEntryPanel(this, model, true);
				entries.add(entry);

				// The row is already in the list, but uniqueTitle skips it through the exclude
				// argument. Its title is therefore distinct from every other row, e.g. a second
				// "X" becomes "X 2".
				entry.refreshTitle();
				this.entriesPanel.add(entry);
				this.entriesPanel.revalidate();
				fitToScreen();
				// Wait for the new bounds before scrolling
				SwingUtilities.invokeLater(() -> this.entriesPanel.scrollRectToVisible(entry.getBounds()));
		});

		// Discard all changes in this dialog and start fresh.
		final JButton clearBtn = new JButton("Reset");
		clearBtn.setToolTipText("Removes every model");
		clearBtn.addActionListener(e -> {
			if (JOptionPane.showConfirmDialog(this, "Discard all changes and remove every model?",
					"Reset", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
				// Only the rows in this dialog are dropped; nothing is stored until Save.
				reloadEntries(new ArrayList<>());
			}
		});

		// Close action
		final JButton save = new JButton("Cancel");
		save.addActionListener(e -> close());

		// Save the new set of models
		final JButton ok = new JButton("Save");
		ok.addActionListener(e -> {
			// Read every row back into a configuration
			final List<LlmConfig> toSet = entries.stream()
					.map(entry -> entry.providerPanels.get(entry.selectedProvider).toConfig(entry.titleField.getText()))
					.collect(Collectors.toList());

			// All titles must be meaningful and not collide with others
			for (int i = 0; i < toSet.size(); i++) {
				final LlmConfig model = toSet.get(i);
				// isBlank also rejects whitespace-only titles. The duplicate check compares exact
				// text, so case and spaces matter.
				if (model.displayName.isBlank()) {
					showError("Every model needs a title.");
					return;
				}
				for (int j = 0; j < i; j++) {
					if (toSet.get(j).displayName.equals(model.displayName)) {
						showError("Duplicate model title: " + model.displayName);
						return;
					}
				}
			}

			// The configurations are still saved when there is no assistant panel to update.
			if (this.assistantPanel.assistantPanel == null) {
				System.err.println("refreshLlmChoices: assistantPanel is null");
			} else {
				// Update the AI assistant's model list and default model
				this.assistantPanel.assistantPanel.setConfigs(toSet,
						LlmConfigStore.getDefaultModelName());
			}
			// Save the list
			LlmConfigStore.saveConfigs(toSet);
			// Only reached when every title passed; an error returns early and keeps the dialog
			// open.
			close();
		});

		// Button layout
		paneBody.setBorder(new EmptyBorder(8, 8, 8, 8));
		final JPanel paneLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
		paneLeft.add(addBtn);
		paneLeft.add(clearBtn);
		final JPanel paneRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
		paneRight.add(save);
		paneRight.add(ok);
		paneBody.add(paneLeft, BorderLayout.WEST);
		paneBody.add(paneRight, BorderLayout.EAST);
		rootPane.getContentPane().add(paneBody, BorderLayout.SOUTH);
		// Enter triggers Save and Escape acts like Cancel.
		rootPane.setDefaultButton(ok);
		rootPane.registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		pack();
		setResizable(true);
		setLocationRelativeTo(this.assistantPanel);
		// The dialog is modal, so this call returns only after it is closed.
		setVisible(true);
	}

	/**
	 * Fills the row list with a given set of provider models.
	 */
	private void reloadEntries(final List<LlmConfig> models) {
		// Rows are rebuilt from scratch, and any edits in the previous rows are dropped.
		entriesPanel.removeAll();
		entries.clear();
		for (final LlmConfig m : models) {
			// A title equal to the model name keeps auto-titling on
			final ModelEntryPanel entry = new ModelEntryPanel(this, m,
					m.displayName.equals(m.modelName));
			entriesPanel.add(entry);
			entries.add(entry);
		}
		entriesPanel.revalidate();
		entriesPanel.repaint();
		fitToScreen();
	}

	/** Packs the dialog and limits its height to 80% of the screen. */
	final void fitToScreen() {
		pack();

		final GraphicsConfiguration gc = getGraphicsConfiguration();
		if (gc == null) {
			return;
		}
		// For example, a 1080-pixel-high screen caps the height at 864; the width is kept.
		final int max = (int) (gc.getBounds().height * 0.8);
		if (getHeight() > max) {
			setSize(getWidth(), max);
		}
	}

	/** The effective MCP ports of all rows but {@code exclude}. */
	final Set<Integer> usedPorts(final ModelEntryPanel exclude) {
		final Set<Integer> used = new HashSet<>();
		for (final ModelEntryPanel e : entries) {
			// A negative port marks a row that is not MCP, so it reserves nothing.
			if (e != exclude && e.getPort() >= 0) {
				used.add(e.getPort());
			}
		}
		return used;
	}

	/** Whether any row except {@code exclude} presently has the given title. */
	private boolean titleExists(final String title, final ModelEntryPanel exclude) {
		for (final ModelEntryPanel e : entries) {
			if (e != exclude && e.titleField.getText().equals(title)) {
				return true;
			}
		}
		return false;
	}

	/** Smallest title of the form {@code base}, {@code base 2}, ... free but for {@code exclude}. */
	final String uniqueTitle(final String base, final ModelEntryPanel exclude) {
		if (!titleExists(base, exclude)) {
			return base;
		}
		// This ends, because at most as many numbers as there are rows can be taken.
		for (int i = 2;; i++) {
			if (!titleExists(base + " " + i, exclude)) {
				return base + " " + i;
			}
		}
	}

	/** Shows a modal message and does not close the dialog. */
	private void showError(final String message) {
		JOptionPane.showMessageDialog(this, message, "Cannot save AI models", JOptionPane.WARNING_MESSAGE);
	}

	/** Closes the dialog. */
	private void close() {
		// Goes through the window's own close handling, as the title-bar button would.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

}
