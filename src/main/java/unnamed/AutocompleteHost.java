package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.language.LanguageServer;
import com.talvitec.language.Suggestion;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Shows the language server's completions of the word being typed in a popup below the caret.
 * The key actions are enabled only while the popup shows, so the keys keep their usual work
 * otherwise.
 */
final class AutocompleteHost {
	private final MainWindow owner;
	private AutocompletePopup popup;
	/** The latest request; answers to older ones are dropped. */
	private CompletionEvent event;
	boolean active;
	final Action useAction = action(this::use);
	final Action upAction = action(() -> popup.previousAction.actionPerformed(null));
	final Action downAction = action(() -> popup.nextAction.actionPerformed(null));
	final Action closeAction = action(this::hide);

	AutocompleteHost(MainWindow owner) {
		this.owner = owner;
	}

	private static Action action(Runnable run) {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				run.run();
			}
		};
		action.setEnabled(false);
		return action;
	}

	void complete(String xpath, PointFontPair at, CompletionEvent request) {
		event = request;
		LanguageServer.initializedInstance().ifPresent(server -> server.getSuggestions(xpath, request.text)
				.swingAccept(list -> {
					if (event == request) {
						show(list, at);
					}
				}).swingExceptionally(Main.errorDialog::handleThrowable));
	}

	private void show(List<Suggestion> suggestions, PointFontPair at) {
		if (suggestions.isEmpty()) {
			hide();
			return;
		}
		if (popup == null) {
			popup = AutocompletePopup.create(owner);
		}
		popup.list.setFont(at.font);
		popup.rowHeight = popup.list.getFontMetrics(at.font).getHeight();
		// Only the last segment of a dotted word is matched against the names shown.
		popup.setSuggestions(suggestions.toArray(new Suggestion[0]), event.text.substring(event.text.lastIndexOf('.') + 1));
		popup.window.setLocation(at.location);
		popup.show();
		setActive(true);
	}

	/** Puts the chosen suggestion in place of the word. */
	private void use() {
		Suggestion chosen = popup.list.getSelectedValue();
		hide();
		if (chosen != null) {
			event.provider.replaceText(chosen.content, event.offset, event.text);
		}
	}

	void hide() {
		if (popup != null) {
			popup.hide();
		}
		setActive(false);
	}

	private void setActive(boolean on) {
		active = on;
		for (Action a : new Action[] { useAction, upAction, downAction, closeAction }) {
			a.setEnabled(on);
		}
	}
}
