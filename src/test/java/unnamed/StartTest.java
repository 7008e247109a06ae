package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.language.LanguageServer;

import org.junit.jupiter.api.Test;

/** The program starts with a new model and connects the bundled engine and the language server. */
class StartTest {
	@Test
	void startsWithNewModelAndConnectsTheStandIns() throws Exception {
		MainWindow w = TalvitecApp.start();
		TalvitecApp.onEdt(() -> {
			assertEquals(1, w.getDocument().getTemplateList().size());
			assertFalse(w.engine.getIsLicensed());
			assertTrue(w.queriesTab.checkQueryAction.isEnabled());
			assertTrue(LanguageServer.initializedInstance().isPresent());
		});
	}
}
