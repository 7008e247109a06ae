package unnamed;

import com.talvitec.model.Translator;

/**
 * Declares only its constructor; all behaviour comes from AbstractProcessPanel.
 */
public final class CompactListPanel extends AbstractProcessPanel {
	CompactListPanel(SimulatorBase owner, String title, Translator translator) {
		super(owner, title, translator);
	}
}
