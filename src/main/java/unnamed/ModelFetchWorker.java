/*
 * Runs a remote model-list query for a ProviderPanel off the event thread, then updates that panel
 * on the event thread. doInBackground asks the library using the panel's provider and the URL and
 * key captured at construction. done re-enables the fetch button the panel disabled, then either
 * reports a failure or an empty list, or refills the model combo, keeps the current entry selected
 * and opens the popup.
 */
package unnamed;

import com.talvitec.ai.LlmConfig;
import com.talvitec.gui.Main;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingWorker;

/** Queries the provider's list of available models in the background. */
final class ModelFetchWorker extends SwingWorker {
	/** The model panel being edited. */
	private ProviderPanel panel;

	private String baseUrl, apiKey;

	ModelFetchWorker(ProviderPanel p, String url, String key) {
		super();
		panel = p;
		baseUrl = url;
		apiKey = key;
	}

	@Override
	protected final Object doInBackground() {
		return LlmConfig.listRemoteModels(this.panel.provider.apiProvider, baseUrl, apiKey);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void done() {
		final List<String> models;
		this.panel.fetchButton.setEnabled(true);
		try {
			models = (List<String>) get();
		} catch (final Exception ex) {
			// get wraps a failure in the background task, so the cause carries the meaningful
			// message.
			final Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			final String msg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
			Main.errorDialog.showDialog("Could not fetch the models. Check the API key"
					+ (this.panel.usesBaseUrl ? " and the base URL." : "."), msg);
			return;
		}
		if (models.isEmpty()) {
			Main.warningDialog.showMessage("The provider did not list any chat models.");
			return;
		}
		final String current = this.panel.getModel();
		this.panel.modelCombo.setModel(new DefaultComboBoxModel<>(models.toArray(new String[0])));
		this.panel.modelCombo.setSelectedItem(current);
		this.panel.modelCombo.showPopup();
	}
}
