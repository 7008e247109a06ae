/*
 * Runs the dialog's queries against the engine off the event thread. It compiles the dialog's
 * document, or uses the frame's current system when there is no document. For each query in order
 * it applies that query's derived settings, runs it, stamps the result and passes it to the
 * dialog. The first result carrying an exception stops the loop. Every UI update is posted to the
 * event queue, the strategy list is republished only if it changed, and the dialog is closed on
 * every path.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.engine.protocol.LicenseMissingException;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class VerifyWorker extends SwingWorker {
    private Engine engine;
    private VerifierDialog dialog;

    VerifyWorker(VerifierDialog dialog, final Engine engine) {
        super();
        this.dialog = dialog;
        this.engine = engine;
    }

    private Void verify() {
        try {
            final TalvitecSystem system;
            if (dialog.document != null) system = dialog.ownerFrame.compileDocument(dialog.document).join();
            else system = dialog.ownerFrame.systemHolder.get();
            if (system != null) {
                dialog.errors.clear();
                for (int i = 0; i < dialog.queries.size(); i++) {
                    final int queryIndex = i;
                    final Query query = dialog.queries.get(queryIndex);
                    // The posted task shows progress as the count of queries already finished, and
                    // the bar is indeterminate when there is just one query.
                    EventQueue.invokeLater(() -> {
                        dialog.log.appendStatus(dialog.queries.get(queryIndex).getShortFormula());
                        dialog.queries.get(queryIndex).setResult(new QueryResult());
                        dialog.note.setText(MessageFormat.format(VerifierDialog.bundle.getString("vd_propertyNo"), queryIndex + 1, dialog.queries.size()));
                        dialog.progress.setMaximum(dialog.queries.size());
                        dialog.progress.setValue(queryIndex);
                        dialog.progress.setIndeterminate(dialog.queries.size() == 1);
                    });
                    dialog.currentQuery = query;
                    // Settings are derived from the engine's current options and applied, and the
                    // worker waits for them, before the query runs; the same settings are stored
                    // on the result.
                    final EngineSettings earlySettings = query.deriveSettings (engine.getOptions().join());
                    engine.setOptionSettings(earlySettings).join();
                    final QueryResult q2 = engine.query(system, query, dialog.refresher).join();
                    q2.setTimestamp(VerifierDialog.dateFormat.format(new Date()));
                    q2.setSettings(earlySettings);
                    EventQueue.invokeLater(() -> dialog.reportResult(query, q2));
                    if (q2.getException() != null) {
                        dialog.errors.add(q2.getException());
                        break;
                    }
                }
                final List strategies = engine.getStrategies(false).join();
                // An unchanged strategy list returns early, and the finally block still stops the
                // timer and closes the dialog.
                if (dialog.textListHolder.get() != null && dialog.textListHolder.get().equals(strategies)) return null;
                EventQueue.invokeLater(() -> dialog.textListHolder.put(strategies));
            }
        }
        catch (LicenseMissingException e) {
            // A missing licence makes the owner frame schedule a licence request on the event
            // thread, while any other throwable goes to the error dialog.
            SwingUtilities.invokeLater(dialog.ownerFrame::scheduleLicenseRequest);
        }
        catch (Throwable t) {
            SwingUtilities.invokeLater(() -> Main.errorDialog.handleThrowable(t));
        }
        finally {
            dialog.refreshTimer.stop();
            SwingUtilities.invokeLater(dialog::closeDialog);
        }
        return null;
    }

    /**
     * Left empty because verify itself posts all reporting and the dialog close.
     */
    protected final void done() {
    }

    protected final Object doInBackground() {
        return verify();
    }
}
