package unnamed;

import com.talvitec.ai.LlmConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * One model row: a free-form title, a model type, and the type's configuration section
 * swapped in as the type changes.
 */
final class ModelEntryPanel extends JPanel {
	/** The free-form title. Freshly created rows get one derived from the model */
	final JTextField titleField = new JTextField(20);

	/** The model types. */
	private final JComboBox<LlmProvider> typeCombo = new JComboBox<>(LlmProvider.selectable());

	/** Removes this row. */
	private final JButton removeButton = new JButton("Remove");

	/** The fitted card layout the panel displays with. */
	private final PreferredHeightCardLayout cardLayout = new PreferredHeightCardLayout();

	/** The type sections, one card each, keyed by the provider that identifies them. */
	private final JPanel cardPanel = new JPanel(cardLayout);

	/** The section instances, one per provider, all kept so settings survive type switches. */
	final Map<LlmProvider, ProviderPanelBase> providerPanels = new HashMap<>();

	/** The provider currently selected and shown in the next section. */
	LlmProvider selectedProvider;

	/**
	 * Whether the title follows the selected type's default instead of being user-chosen.
	 * <p>
	 * A given title equal to the section's default title also counts as automatic.
	 */
	boolean autoTitle;

	/**
	 * Set during a programmatic title change to ignore its events.
	 */
	boolean updatingTitle = false;

	private LlmConfigDialog dialog;

	public ModelEntryPanel(LlmConfigDialog d, final LlmConfig model, final boolean titleAuto) {
		super(new BorderLayout());
		dialog = d;
		this.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(6, 8, 6, 8),
				BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), new EmptyBorder(4, 6, 4, 6))));

		// Maps the stored API provider to a selectable type.
		selectedProvider = LlmProvider.fromProvider(model.provider);
		for (final LlmProvider p : LlmProvider.selectable()) {
			// Only the chosen provider gets initial values.
			final LlmConfig config = p == selectedProvider ? model : null;
			final ProviderPanelBase panel;
			if (p == LlmProvider.MCP) {
				panel = new McpPortPanel(dialog, config);
			} else {
				panel = new ProviderPanel(dialog, p, config);
			}

			providerPanels.put(p, panel);
			// The card key is the enum name, which show() must match.
			cardPanel.add(panel, p.name());
		}
		cardLayout.show(cardPanel, selectedProvider.name());

		typeCombo.setSelectedItem(selectedProvider);
		// The title listener is attached only later, so this initial text produces no event for
		// it.
		titleField.setText(model.displayName);
		typeCombo.setToolTipText("The provider of this model");
		removeButton.setToolTipText("Removes this entry");
		removeButton.addActionListener(e -> {
			// Removed from both lists, so usedPorts and uniqueTitle no longer see this row.
			dialog.entries.remove(this);
			dialog.entriesPanel.remove(this);
			dialog.entriesPanel.revalidate();
			dialog.entriesPanel.repaint();
		});

		final JLabel typeLabel = new JLabel("Type:");
		typeLabel.setLabelFor(typeCombo);
		typeLabel.setToolTipText(typeCombo.getToolTipText());
		final JLabel titleLabel = new JLabel("Title:");
		titleLabel.setLabelFor(titleField);
		titleLabel.setToolTipText("The name to be used in the assistant's model dropdown");
		titleField.setToolTipText(titleLabel.getToolTipText());
		final JPanel header = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		header.add(typeLabel, c);
		header.add(typeCombo, c);
		header.add(titleLabel, c);
		c.weightx = 1;
		header.add(titleField, c);
		c.weightx = 0;
		header.add(removeButton, c);
		this.add(header, BorderLayout.NORTH);
		this.add(cardPanel, BorderLayout.CENTER);

		// Auto-titling until a title is typed by hand.
		autoTitle = titleAuto || model.displayName.equals(providerPanels.get(selectedProvider).defaultTitle());
		titleField.getDocument().addDocumentListener(new ResetFlagListener(this, dialog));
		for (final ProviderPanelBase panel : providerPanels.values()) {
			// Hidden sections also call refreshTitle. It always reads the selected section, so
			// their edits just re-derive the same title.
			panel.changeListener = this::refreshTitle;
		}
		typeCombo.addActionListener(e -> {
			final LlmProvider selected = (LlmProvider) typeCombo.getSelectedItem();
			if (selected != selectedProvider) {
				// Move the MCP port off any port another row uses.
				if (selected == LlmProvider.MCP) {
					final McpPortPanel mcp = (McpPortPanel) providerPanels.get(LlmProvider.MCP);
					final Set<Integer> used = this.dialog.usedPorts(this);
					mcp.portSpinner.setValue(LlmConfigDialog.nextFreePort(mcp.getPort(), used));
				}
				// Updated before refreshTitle, so the default title comes from the new section.
				selectedProvider = selected;
				cardLayout.show(cardPanel, selected.name());

				refreshTitle();
				this.revalidate();
				this.repaint();
				this.dialog.fitToScreen();
			}
		});
	}

	/**
	 * Replaces an automatic title with the selected section's default title, made unique among
	 * the rows.
	 */
	final void refreshTitle() {
		if (!autoTitle) {
			return;
		}
		// The finally block clears the flag even if setting the text throws.
		updatingTitle = true;
		try {
			titleField.setText(dialog.uniqueTitle(providerPanels.get(selectedProvider).defaultTitle(), this));
		} finally {
			updatingTitle = false;
		}
	}

	public final int getPort() {
		if (selectedProvider == LlmProvider.MCP) {
			return ((McpPortPanel) providerPanels.get(LlmProvider.MCP)).getPort();
		}
		// Used by usedPorts to skip rows that are not MCP.
		return -1;
	}

	/** Stretches horizontally, but never stays taller than its section needs. */
	@Override
	public final Dimension getMaximumSize() {
		// Keeps the vertical BoxLayout from stretching rows taller than they need.
		return new Dimension(Short.MAX_VALUE, getPreferredSize().height);
	}

}
