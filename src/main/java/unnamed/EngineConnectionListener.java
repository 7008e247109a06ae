/*
 * Reacts to engine connection events by updating the main window on the Swing event thread. After
 * connecting it requests the engine version and then its options; once both arrive it stores the
 * options in the settings checker, logs the connection and version, applies the options to the
 * queries tab, validates settings and marks the server available. A failure in either request
 * forces a disconnect, clears the queries tab options and shows an error dialog with the trace.
 */
package unnamed;

import com.talvitec.engine.ConnectionListener;
import com.talvitec.engine.EngineOptions;
import com.talvitec.gui.Main;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

final class EngineConnectionListener implements ConnectionListener {
    private MainWindow mainFrame;

    EngineConnectionListener(MainWindow mainFrame){
        this.mainFrame = mainFrame;
    }

    public final void licenseConfirmed(){
    }

    public final void beforeConnected(){
        SwingUtilities.invokeLater(
            () -> mainFrame.editorTab.setStatusMessage(MainWindow.resourceBundle.getString("si_connectingToServer")));
    }

    public final void afterConnected() {
        // Options are requested only after the version succeeds, so the version is in scope when
        // the status lines are written.
        mainFrame.engine.getVersion().swingExceptionally(this::onConnectFailed).thenAccept((ver) -> {
            mainFrame.engine.getOptions().swingExceptionally(this::onConnectFailed)
                .swingAccept((opt) -> {
                    mainFrame.settingsChecker.setEngineOptions(opt);
                    mainFrame.queriesTab.appendStatus(mainFrame.engine.getConnection().toString());
                    mainFrame.queriesTab.appendStatus(ver);
                    mainFrame.queriesTab.applyOptions(opt);
                    mainFrame.validateSettings();
                    // connecting becomes true only after the options are applied, and disconnected
                    // resets it.
                    mainFrame.connecting = true;
                    mainFrame.setServerAvailable(true);
                });
        });
    }

    private void onConnectFailed(Throwable ex) {
        mainFrame.engine.forceDisconnect();
        mainFrame.queriesTab.applyOptions((EngineOptions)null);
        Main.errorDialog.showWithTrace("Failed to connect to engine", ex);
    }

    public final void disconnected(){
        SwingUtilities.invokeLater(() -> {
            mainFrame.connecting = false;
            mainFrame.setServerAvailable(false);
            // The status line is queued again so it is appended after the availability change
            // already running on the event thread.
            EventQueue.invokeLater(() -> mainFrame.queriesTab.appendStatus(
                MainWindow.resourceBundle.getString("si_disconnected")
            ));
        });
    }

    public final void noLicenseException(){
        // The license request is scheduled on the event thread, not run inside this callback.
        SwingUtilities.invokeLater(mainFrame::scheduleLicenseRequest);
    }

}
