/*
 * Forwards user typing in one of the query editor's text areas to the query model as insert and
 * remove text commands. Both callbacks skip the event while the owner's updatingFromModel flag is
 * false, which is the case while refreshFromQuery or QueryPropertyListener write model text into
 * the editor. They also skip it when the text already equals the property value. Around each
 * command the flag is cleared, so QueryPropertyListener does not copy the resulting property
 * change back into the editor.
 */
package unnamed;

import com.talvitec.model.core2.InsertTextCommand;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.RemoveTextCommand;

import java.util.function.Function;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {
	private final JTextArea editor;
	/**
	 * Picks the property of the current query that this listener edits, for example the formula or
	 * the comment property.
	 */
	private final Function<Query, Property> propertyGetter;

	private QueryEditor owner;

	public EditorDocumentListener(QueryEditor owner, JTextArea editor, Function<Query, Property> propertyGetter) {
		this.owner = owner;
		this.editor = editor;
		this.propertyGetter = propertyGetter;
	}

	@Override
	public final void insertUpdate(DocumentEvent evt) {
		if (owner.query == null || !owner.updatingFromModel) {
			return;
		}

		final Property property = this.propertyGetter.apply(owner.query);
		// There is nothing to record when the editor already matches the model.
		if (editor.getText().equals(property.getValue())) {
			return;
		}

		owner.updatingFromModel = false;

		final int start = evt.getOffset();
		// The document already holds the insertion, so the new text is read back from it: with
		// text "abXc", offset 2 and length 1 the result is "X".
		String insertedText = editor.getText().substring(start, start + evt.getLength());
		// The first edit after focus is gained goes through execute and turns mergeNextEdit on, so
		// each later edit in that focus session is passed to mergeExecute with the merge flag set.
		if (owner.mergeNextEdit) {
			owner.commandManager.mergeExecute(new InsertTextCommand(property, insertedText, start, true));
		} else {
			owner.commandManager.execute(new InsertTextCommand(property, insertedText, start, false));
			owner.mergeNextEdit = true;
		}

		owner.updatingFromModel = true;
	}

	@Override
	public final void removeUpdate(DocumentEvent evt) {
		if (owner.query == null || !owner.updatingFromModel) {
			return;
		}

		final Property property = this.propertyGetter.apply(owner.query);
		if (editor.getText().equals(property.getValue())) {
			return;
		}

		owner.updatingFromModel = false;
		if (owner.mergeNextEdit) {
			owner.commandManager.mergeExecute(new RemoveTextCommand(property, evt.getOffset(), evt.getLength(), true));
		} else {
			owner.commandManager.execute(new RemoveTextCommand(property, evt.getOffset(), evt.getLength(), false));
			owner.mergeNextEdit = true;
		}

		owner.updatingFromModel = true;
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {
		// With assertions enabled, any attribute-change event stops here with an AssertionError;
		// otherwise it is ignored.
		assert false;
	}
}
