/*
 * Sends the dialog's window-close request to onCancelOrKill, so closing the window acts like
 * pressing the cancel-or-kill button.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter {
  private VerifierDialog owner;
  
  DialogCloseListener(VerifierDialog paramVerificationDialog) {
    owner = paramVerificationDialog;
  }
  
  public final void windowClosing(WindowEvent paramWindowEvent) {
    owner.onCancelOrKill(null);
  }
}
