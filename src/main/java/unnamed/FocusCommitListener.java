/*
 * Focus listener that commits the combo box's text to its bound property when the combo loses
 * focus.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusCommitListener extends FocusAdapter {

    private PropertyComboBox combo;

    FocusCommitListener(PropertyComboBox combo) {
        this.combo = combo;
    }

    public final void focusLost(FocusEvent e) {
        this.combo.commit();
    }
}
