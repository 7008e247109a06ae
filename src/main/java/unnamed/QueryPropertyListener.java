/*
 * Copies a changed formula or comment value of the editor's query into the matching text area,
 * using the new value o, which must therefore be non-null.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Property;

final class QueryPropertyListener extends AbstractEventListener {
	private QueryEditor owner;

	QueryPropertyListener(QueryEditor owner) {
		this.owner = owner;
	}

	public final void propertyChanged(Property property, String name, Object u, Object o) {
		// Skipped while the flag is already false, as during the editor's own commands, so typed
		// text is not written back.
		if (owner.updatingFromModel) {
			owner.updatingFromModel = false;
			if (owner.query.getFormulaProperty() == property) {
				owner.formulaEditor.setText(o.toString());
			} else if (owner.query.getCommentProperty() == property) {
				owner.commentEditor.setText(o.toString());
			}
			owner.updatingFromModel = true;
		}
	}

}
