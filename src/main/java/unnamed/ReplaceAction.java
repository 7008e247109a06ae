package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReplaceAction extends AbstractAction {
    private FindDialog owner;

    ReplaceAction(FindDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        if (owner.matches.isEmpty())
            return;
        String replacement = owner.replacementText();

        // The match is captured before reselecting, because its start and end drive the splice
        // below.
        ErrorMatch nextSelected = owner.currentMatch();
        int index = owner.currentIndex;

        owner.selectMatchIndex(index); // make sure replacement really applies to the selected item

        String oldString = (String) nextSelected.property.getValue();
        // start and end are offsets into the property's current value; the text between them is
        // swapped for the replacement.
        String newString = oldString.substring(0, nextSelected.start) + replacement + oldString.substring(nextSelected.end);
        SetElementPropertyCommand cmd = new SetElementPropertyCommand(nextSelected.getOwnerElement(), nextSelected.property.getParent(),
                nextSelected.property.getName(), newString);
        owner.commandManager.execute(cmd);
        // The editor refreshes the matches only for changes inside the selected element.
        owner.search();

        // matches is read again after the command runs, since it may have changed; reselection
        // happens only if any remain.
        if (!owner.matches.isEmpty()) {
            index = index % owner.matches.size(); // if you have three occurrences with index 2 selected, and replace;
            // then you have two occurrences and the one at index 2 should be selected.
            owner.selectMatchIndex(index);
        }
    }
}
