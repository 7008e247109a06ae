/*
 * Listener for the combo's show-errors item. It reads the "#errors" list of the bound property and
 * shows one dialog line per error. It does nothing when the list is null or empty.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

final class ShowErrorsListener implements ActionListener {

    private PropertyComboBox combo;

    ShowErrorsListener(PropertyComboBox combo) {
        this.combo = combo;
    }

    public final void actionPerformed(ActionEvent e) {
        Object errors = this.combo.element.getProperty(this.combo.propertyName).getPropertyValue("#errors");
        if (errors != null) {
            List<LocatedException> exceptions = (List<LocatedException>) errors;
            if (! exceptions.isEmpty()) {
                StringBuilder message = new StringBuilder();
                for (LocatedException error : exceptions) {
                    message.append(error.line + 1).append(" - ").append(error.column).append(": ").append(error.message).append("\n");
                }
                Main.errorDialog.showDialog("Parse errors:", message.toString());
            }
        }
    }
}
