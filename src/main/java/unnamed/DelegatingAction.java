/*
 * Wraps one of Swing's transfer actions (cut, copy or paste) so it acts on the component
 * EditTransferHandler last saw gain focus. Before delegating, it re-creates the event with that
 * component as source and the wrapped action's name as command. The event source is what the
 * TransferHandler actions operate on.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class DelegatingAction extends AbstractAction {
    private Action delegate;
    private String actionName;
    private EditTransferHandler owner;

    DelegatingAction(EditTransferHandler owner,Action action) {
        super();
        this.owner = owner;
        this.delegate = action;
        // Read once from the wrapped action's NAME value; it becomes the command string of every
        // re-created event.
        actionName = (String)(this.delegate.getValue(Action.NAME));
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Without a tracked focus target, the original source is kept, for example a menu item.
        if (owner.focusedComponent!=null)
            source = owner.focusedComponent;
        ActionEvent event = new ActionEvent(source,e.getID(),actionName,
            e.getWhen(),e.getModifiers());
        delegate.actionPerformed(event);
    }
}
