package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Help > About names the version and the missing licence; Help > Documentation reports a URL it cannot open. */
class AboutTest {
	@Test
	void aboutShowsNoLicenceAndABadDocumentationUrlIsReported() throws Exception {
		MainWindow w = TalvitecApp.start();
		List<String> shown = new CopyOnWriteArrayList<>();
		String url = Main.DOCUMENTATION_URL;
		TalvitecApp.answerDialogs(d -> shown.add(TalvitecApp.texts(d).replaceAll("\\s+", " ")) && TalvitecApp.click("OK").apply(d));
		try {
			EventQueue.invokeLater(() -> w.aboutAction.actionPerformed(null));
			TalvitecApp.waitFor(10, () -> shown.size() == 1);
			assertTrue(shown.get(0).contains(Main.getLongVersion()) && shown.get(0).contains("(no license information)"), shown.get(0));
			// A URL that does not parse fails before any browser is started.
			Main.DOCUMENTATION_URL = "no such url";
			EventQueue.invokeLater(() -> w.helpAction.actionPerformed(null));
			TalvitecApp.waitFor(10, () -> shown.size() == 2);
			assertTrue(shown.get(1).contains("Failed to open a web browser. Please visit no such url"), shown.get(1));
		} finally {
			Main.DOCUMENTATION_URL = url;
			TalvitecApp.answerDialogs(null);
		}
	}
}
