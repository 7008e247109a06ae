/*
 * Model listener that reruns the searches of both the global and the local find dialog after any
 * property change, except one key.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class FindRefreshListener extends AbstractEventListener {

    FindRefreshListener(ProcessTemplateEditor processTemplateEditor) {
		owner = processTemplateEditor;
	}

	@Override
	public final void propertyChanged(Property property, String key, Object oldValue, Object newValue) {
        // A change under "#findOccurrences" triggers no search; every other key reruns both.
        if (!key.equals("#findOccurrences")) {
            owner.globalFindDialog.search();
            owner.localFindDialog.search();
        }
    }

    private ProcessTemplateEditor owner;
}
