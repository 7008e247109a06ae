/*
 * Action listener that commits the combo box's current text to its bound property each time the
 * combo fires an action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommitListener implements ActionListener {

    private PropertyComboBox combo;

    CommitListener(PropertyComboBox combo) {
        this.combo = combo;
    }

    public final void actionPerformed(ActionEvent e) {
        this.combo.commit();
    }
}
