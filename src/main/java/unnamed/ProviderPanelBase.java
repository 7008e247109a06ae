package unnamed;

import com.talvitec.ai.LlmConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The provider-specific section of a model row: what to configure to contact the model and
 * what its title defaults to.
 *
 * @see ModelEntryPanel
 */
abstract class ProviderPanelBase extends JPanel {

	/** The layout constraints used by {@link #addRow}, reusable across calls. */
	protected final GridBagConstraints constraints = new GridBagConstraints();

	/** The provider realized by instances. */
	protected final LlmProvider provider;

	/** Invoked when the default title may have changed. */
	Runnable changeListener = () -> {
	};

	/** The dialog this instance is associated with. */
	private LlmConfigDialog dialog;

	protected ProviderPanelBase(final LlmConfigDialog d, final LlmProvider provider) {
		super(new GridBagLayout());
		dialog = d;
		this.provider = provider;
		// Insets and fill persist across addRow calls; the other fields are set anew on each row.
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	}

	/** The configuration this section describes, under the given title. */
	public abstract LlmConfig toConfig(final String title);

	/**
	 * The name of the model this section describes, may be empty.
	 */
	public String getModel() {
		return "";
	}

	/**
	 * The title reflecting this section, to be used when the user doesn't set one.
	 * <p>
	 * By default the provider's default title.
	 */
	public String defaultTitle() {
		return provider.defaultTitle;
	}

	/**
	 * Invoked when {@link #defaultTitle()} may have changed.
	 */
	protected final void fireChanged() {
		// A no-op until a row installs its listener.
		changeListener.run();
	}

	/**
	 * Adds a row of label, field and an optional trailing button; without a button the field
	 * spans both remaining columns.
	 */
	protected final void addRow(final int gridy, final JLabel label, final JComponent field,
			final JComponent button) {
		label.setLabelFor(field);
		constraints.gridy = gridy;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.gridwidth = 1;
		add(label, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		// Without a button, the field spans columns 1 and 2.
		constraints.gridwidth = button == null ? 2 : 1;
		add(field, constraints);
		// Reset so the button, and the next row's label, take one column.
		constraints.gridwidth = 1;
		if (button != null) {
			constraints.gridx = 2;
			constraints.weightx = 0;
			add(button, constraints);
		}
	}
}
