/*
 * Edits one remote provider's connection: base URL, API key and model name, each prefilled from a
 * given config or, when none is given, from the provider's defaults. Edits to the model name reach
 * the change listener, so an automatic row title can follow the model. The refresh button disables
 * itself and passes the trimmed key and URL to a background worker, which re-enables it and
 * refills the model list. toConfig reads the current field values back into a config under the
 * row's title.
 */
package unnamed;

import com.talvitec.ai.LlmConfig;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * The connection section of a remote model: base URL, API key and model name with a refresh
 * button listing the server's models, taking defaults (and the known base URLs) from
 * {@link LlmProvider}, or existing values from an {@link LlmConfig}.
 */
final class ProviderPanel extends ProviderPanelBase {

	private final JComboBox<String> urlCombo = new JComboBox<>(LlmConfigDialog.providerUrls);

	private final JPasswordField keyField = new JPasswordField(20);

	/** The editable model selector, refilled by a provider query. */
	final JComboBox<String> modelCombo = new JComboBox<>();

	/** Queries the provider for its list of available models. */
	final JButton fetchButton = new JButton(SvgMultiResolutionImage
			.createSizedIcon("view-refresh.svg", LlmConfigDialog.scaledFontSize(), LlmConfigDialog.scaledFontSize()));

	/** Whether this provider takes a base URL. */
	final boolean usesBaseUrl;

	private LlmConfigDialog dialog2;

	public ProviderPanel(LlmConfigDialog d, final LlmProvider provider, final LlmConfig model) {
		super(d, provider);
		dialog2 = d;
		// Only OPENAI shows a URL row; for other providers getBaseUrl returns an empty string even
		// though the combo holds a value.
		usesBaseUrl = provider == LlmProvider.OPENAI;

		urlCombo.setEditable(true);
		// The combo is editable, so a URL outside the predefined list is kept as typed.
		urlCombo.setSelectedItem(model != null ? model.baseUrl : provider.defaultBaseUrl);
		keyField.setText(model != null ? model.apiKey : "");
		keyField.setToolTipText("<html>The API authentication token issued by the vendor.<br>" +
				"Check your vendor account to generate such keys.<br>" +
				"The key is stored in the Java preferences in <i>plain text</i>;<br>anything that can read your preferences can read this key.<html>");
		fetchButton.setToolTipText("Updates the list of models from the vendor");
		fetchButton.getAccessibleContext().setAccessibleName("Fetch models");
		fetchButton.addActionListener(e -> {
			// Trimmed only for the query; toConfig stores the key as typed.
			final String key = getApiKey().trim();
			final String url = getBaseUrl().trim();
			fetchButton.setEnabled(false);
			(new ModelFetchWorker(this, url, key)).execute();
		});
		modelCombo.setEditable(true);
		for (final String name : LlmConfig.listModelNames(provider.apiProvider)) {
			modelCombo.addItem(name);
		}
		modelCombo.setSelectedItem(model != null ? model.modelName : provider.defaultModel);

		// Rows shift up when the URL row is skipped, so the key lands in row 0 and the model in
		// row 1.
		int row = 0;
		if (usesBaseUrl) {
			final String hint = "The base address of the LLM API on the vendor side";
			final JLabel base = new JLabel("Base URL:");
			base.setToolTipText(hint);
			urlCombo.setToolTipText(hint);
			((JComponent) urlCombo.getEditor().getEditorComponent()).setToolTipText(hint);
			addRow(row++, base, urlCombo, null);
		}
		addRow(row++, new JLabel("API key:"), keyField, null);
		final String hint = "The name of the Large Language Model to be selected and used";
		final JLabel modelLabel = new JLabel("Model:");
		modelLabel.setToolTipText(hint);
		modelCombo.setToolTipText(hint);
		((JComponent) modelCombo.getEditor().getEditorComponent()).setToolTipText(hint);
		addRow(row, modelLabel, modelCombo, fetchButton);

		((JTextComponent) modelCombo.getEditor().getEditorComponent()).getDocument()
			.addDocumentListener(new FieldChangeListener(this, dialog2));

	}

	private String getApiKey() {
		// getPassword returns a char array, copied into a String here.
		return new String(keyField.getPassword());
	}

	private String getBaseUrl() {
		final Object item = urlCombo.getSelectedItem();
		return usesBaseUrl && item != null ? item.toString() : "";
	}

	@Override
	public final String getModel() {
		final Object item = modelCombo.getSelectedItem();
		// An empty editor yields an empty string rather than null.
		return item == null ? "" : item.toString().trim();
	}

	@Override
	public final String defaultTitle() {
		final String model = getModel();
		// For example, model "gpt-x" gives the title "gpt-x", while a blank model falls back to
		// the provider's default title.
		return model.isEmpty() ? provider.defaultTitle : model;
	}

	@Override
	public final LlmConfig toConfig(final String title) {
		return new LlmConfig(title, provider.apiProvider, getModel(), getBaseUrl(), getApiKey());
	}
}
