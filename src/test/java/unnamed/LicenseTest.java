/*
 * Asks the engine for a licence connection and expects it to fail with LicenseMissingException,
 * while a handler answers the licence dialogs. The first request gets a blank key, the second a
 * key with a 24 duration, and later ones are cancelled. Any other dialog has its text recorded and
 * is closed with OK or Close.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.protocol.LicenseMissingException;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** The engine reports no licence, the lease dialog asks for a key, and the refused request is shown. */
class LicenseTest {
	@Test
	void missingLicenceAsksForAKeyAndTheRefusalIsShown() throws Exception {
		MainWindow w = TalvitecApp.start();
		List<String> shown = new CopyOnWriteArrayList<>();
		AtomicInteger asked = new AtomicInteger();
		TalvitecApp.answerDialogs(d -> {
			LicensePanel panel = TalvitecApp.find(d, LicensePanel.class);
			if (panel == null) {
				shown.add(TalvitecApp.texts(d));
				return TalvitecApp.click("OK").apply(d) || TalvitecApp.click("Close").apply(d);
			}
			// asked counts licence dialogs across retries, so each answer depends on how many came
			// before it.
			switch (asked.incrementAndGet()) {
				case 1 -> panel.keyField.setText(" ");
				case 2 -> {
					panel.keyField.setText("KEY-1");
					panel.durationField.setText("24");
				}
				default -> {
					return TalvitecApp.click("Cancel").apply(d);
				}
			}
			return TalvitecApp.click("OK").apply(d);
		});
		try {
			ExecutionException e = assertThrows(ExecutionException.class, () -> w.engine.connectLicense().get(10, TimeUnit.SECONDS));
			assertInstanceOf(LicenseMissingException.class, e.getCause());
			// Waits for the third request and two recorded messages, the blank-key warning and the
			// refusal of KEY-1.
			TalvitecApp.waitFor(30, () -> asked.get() >= 3 && shown.size() >= 2);
			assertTrue(shown.get(0).contains("License key cannot be blank"), shown.toString());
			assertTrue(shown.get(1).contains("cannot obtain one"), shown.toString());
			assertFalse(w.engine.getIsLicensed());
			// The request re-opens while no licensee exists: let the last retries be cancelled.
			for (int i = 0; i < 2; i++) {
				// Waits twice, half a second apart, for no licence dialog to be showing, so a
				// retry that opens late is also cancelled before the handler is removed.
				TalvitecApp.waitFor(30, () -> !List.of(Window.getWindows()).stream()
						.anyMatch(x -> x instanceof JDialog && x.isShowing() && TalvitecApp.texts(x).toLowerCase().contains("licen")));
				Thread.sleep(500);
			}
		} finally {
			TalvitecApp.answerDialogs(null);
		}
	}
}
