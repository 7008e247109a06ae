package unnamed;

import com.talvitec.model.Translator;

/**
 * Declares only its constructor; all behaviour comes from ZoomablePanel2.
 */
public final class CompactListPanel extends ZoomablePanel2 {
	CompactListPanel(SimulatorBase owner, String title, Translator translator) {
		super(owner, title, translator);
	}
}
