package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandListener;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.InsertTextCommand;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.RemoveTextCommand;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;

/**
 * The syntax highlighting editor of a text property of the model (declarations, system
 * declarations, parameters). Each edit of the text becomes a text command on the owner's command
 * manager, and changes of the property, its errors and its find occurrences show in the editor.
 */
public final class EditorPanel extends JEditTextArea {
	/** The element and the name of the property edited. */
	Element boundElement;
	String boundProperty;
	CommandManager commandManager;
	final CommandListener commandListener = new TextUndoListener(this);
	/** The edited property and its owner: undoing their commands refreshes the text. */
	Element element, otherElement;
	Object savedState;
	boolean modified;
	final Updater updater = new Updater();

	final EventListener textListener = new AbstractEventListener() {
		@Override
		public void propertyChanged(Property src, String name, Object oldValue, Object newValue) {
			if (src == getProperty()) {
				refreshText();
			}
		}
	};
	final EventListener errorsListener = new AbstractEventListener() {
		@Override
		public void propertyChanged(Property src, String name, Object oldValue, Object newValue) {
			refreshErrors();
		}
	};
	final EventListener occurrencesListener = new AbstractEventListener() {
		@Override
		public void propertyChanged(Property src, String name, Object oldValue, Object newValue) {
			refreshOccurrences();
		}
	};

	private final HighlightPainter errorPainter = new HighlightPainter();
	private final FindHighlighter findHighlighter = new FindHighlighter();
	private final Font baseFont;
	private double zoomLevel = 1.0;
	/** True while the text is set from the model, so the change is not sent back. */
	private boolean refreshing;
	/** The depth of nested compound edits, and whether the next part of one joins the step before. */
	private int compound;
	private boolean merge;
	private int lastEnd = -1;

	public EditorPanel(TextAreaDefaults defaults, EditorWheelZoomInAction zoomIn, EditorWheelZoomOutAction zoomOut) {
		super(defaults);
		baseFont = DocumentPrototype.codeFontScaled != null ? DocumentPrototype.codeFontScaled : getPainter().getFont();
		getPainter().setFont(baseFont);
		getPainter().addCustomHighlight(errorPainter);
		getPainter().addCustomHighlight(findHighlighter);
		setActionMap(new EditorActionMap(this));
		getActionMap().put("copy", action(this::copy));
		getActionMap().put("cut", action(this::cut));
		getActionMap().put("paste", action(this::paste));
		InputMap keys = getInputMap();
		String[] bindings = ("BACK_SPACE backspace|ctrl BACK_SPACE backspace-word|DELETE delete|ctrl DELETE delete-word|ENTER insert-break"
				+ "|TAB insert-tab|shift TAB remove-tab|alt UP move-line-up|alt DOWN move-line-down|INSERT overwrite|ctrl BACK_SLASH toggle-rect"
				+ "|ctrl A select-all|HOME home|END end|shift HOME select-home|shift END select-end|ctrl HOME document-home"
				+ "|ctrl END document-end|ctrl shift HOME select-doc-home|ctrl shift END select-doc-end|PAGE_UP prev-page|PAGE_DOWN next-page"
				+ "|shift PAGE_UP select-prev-page|shift PAGE_DOWN select-next-page|LEFT prev-char|shift LEFT select-prev-char"
				+ "|ctrl LEFT prev-word|ctrl shift LEFT select-prev-word|RIGHT next-char|shift RIGHT select-next-char|ctrl RIGHT next-word"
				+ "|ctrl shift RIGHT select-next-word|UP prev-line|shift UP select-prev-line|DOWN next-line|shift DOWN select-next-line"
				+ "|ctrl C copy|ctrl X cut|ctrl V paste").split("\\|");
		for (String binding : bindings) {
			int space = binding.lastIndexOf(' ');
			keys.put(KeyStroke.getKeyStroke(binding.substring(0, space)), binding.substring(space + 1));
		}
		keys.put(AutocompleteListener.autocompleteKey, "autocomplete");
		setFocusTraversalKeysEnabled(false);
		getDocument().addDocumentListener(new TextChangeListener(this));
		if (getDocument() instanceof CompoundEditDocument document) {
			document.listenerList.add(CompoundEditListener.class, new CompoundEditListener() {
				@Override
				public void beginCompound() {
					if (compound++ == 0) {
						merge = false;
					}
				}

				@Override
				public void endCompound() {
					compound--;
				}
			});
		}
		// Ctrl+wheel zooms the text, the wheel alone scrolls it.
		addMouseWheelListener(e -> {
			if (e.isControlDown() && zoomIn != null) {
				(e.getWheelRotation() < 0 ? zoomIn : zoomOut).actionPerformed(null);
			} else {
				setFirstLine(Math.max(0, Math.min(getLineCount() - 1, getFirstLine() + 3 * e.getWheelRotation())));
			}
		});
	}

	private static AbstractAction action(Runnable run) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				run.run();
			}
		};
	}

	/**
	 * Keys go to the bindings of the action map, then to the window's (menu shortcuts); a typed
	 * character is inserted (Ctrl+Alt is AltGr on some systems).
	 */
	@Override
	public void processKeyEvent(KeyEvent e) {
		if (!SwingUtilities.processKeyBindings(e) && e.getID() == KeyEvent.KEY_TYPED && e.isControlDown() == e.isAltDown()
				&& e.getKeyChar() >= ' ' && e.getKeyChar() != KeyEvent.VK_DELETE) {
			getActionMap().get("insert-char").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(e.getKeyChar())));
			e.consume();
		}
	}

	/** Sends the difference between the text and the property to the model as text commands. */
	final class Updater {
		void update(Object ignored) {
			CommandManager manager = commandManager;
			if (refreshing || boundElement == null || manager == null) {
				return;
			}
			refreshing = true;
			try {
				// The edits go to the element's own property, never to the one of its prototype.
				if (!boundElement.isPropertyLocal(boundProperty) || getProperty().getValue() == null) {
					boundElement.setProperty(boundProperty, "");
				}
				Property property = getProperty();
				String old = property.getValue().toString();
				String now = getText();
				int start = 0;
				while (start < old.length() && start < now.length() && old.charAt(start) == now.charAt(start)) {
					start++;
				}
				int end = 0;
				while (end < old.length() - start && end < now.length() - start && old.charAt(old.length() - 1 - end) == now.charAt(now.length() - 1 - end)) {
					end++;
				}
				String inserted = now.substring(start, now.length() - end);
				// The parts of a compound edit, and typing on from the end of the last edit up to a line
				// break, make one undo step.
				boolean merged = compound > 0 && merge || start == lastEnd && !inserted.contains("\n");
				if (old.length() - end > start) {
					run(manager, new RemoveTextCommand(property, start, old.length() - end - start, merged), merged);
					merged = true;
				}
				if (!inserted.isEmpty()) {
					run(manager, new InsertTextCommand(property, inserted, start, merged), merged);
				}
				lastEnd = now.length() - end;
				merge = compound > 0;
				modified = true;
			} finally {
				refreshing = false;
			}
		}

		private void run(CommandManager manager, Command command, boolean merged) {
			if (merged) {
				manager.mergeExecute(command);
			} else {
				manager.execute(command);
			}
		}
	}

	/** The edited property, or null. */
	Property getProperty() {
		return boundElement == null ? null : boundElement.getProperty(boundProperty);
	}

	Property getRootProperty() {
		return getProperty();
	}

	Object captureState() {
		Property property = getProperty();
		return property == null ? null : property.getValue();
	}

	void refresh() {
		refreshText();
	}

	/** Shows the property's text, keeping the caret where it was as far as the text allows. */
	void refreshText() {
		Property property = getProperty();
		element = property;
		otherElement = boundElement;
		if (refreshing) {
			return;
		}
		lastEnd = -1;
		String text = property == null || property.getValue() == null ? "" : property.getValue().toString();
		if (!text.equals(getText())) {
			int caret = getCaretPosition();
			refreshing = true;
			try {
				setText(text);
			} finally {
				refreshing = false;
			}
			select(Math.min(caret, text.length()), Math.min(caret, text.length()));
		}
	}

	@SuppressWarnings("unchecked")
	void refreshErrors() {
		Property property = getProperty();
		errorPainter.setHighlights(property == null ? null : (List<LocatedException>) property.getPropertyValue("#errors"));
	}

	@SuppressWarnings("unchecked")
	void refreshOccurrences() {
		Property property = getProperty();
		findHighlighter.occurrences = property == null ? null : (List<ErrorMatch>) property.getPropertyValue("#findOccurrences");
		repaint();
	}

	void beginCompoundEdit() {
		getDocument().beginCompoundEdit();
	}

	void endCompoundEdit() {
		getDocument().endCompoundEdit();
	}

	/** The text of the lines, without the line break after the last. */
	String getLinesText(int firstLine, int lastLine) {
		int start = getLineStartOffset(firstLine);
		return getText(start, Math.min(getLineEndOffset(lastLine) - 1, getDocumentLength()) - start);
	}

	/** Replaces text in the selected lines, each line counted as starting with a line break. */
	void replaceOnSelectedLines(String text, String replacement) {
		int firstLine = getSelectionStartLine(), lastLine = getSelectionEndLine();
		int start = getLineStartOffset(firstLine);
		String lines = getLinesText(firstLine, lastLine);
		String replaced = ("\n" + lines).replace(text, replacement).substring(1);
		setText(start, lines.length(), replaced);
		select(start, start + replaced.length());
	}

	void replaceText(int offset, int length, String text) {
		setText(offset, length, text);
	}

	/** Replaces length characters at offset with text. */
	void setText(int offset, int length, String text) {
		try {
			getDocument().beginCompoundEdit();
			getDocument().remove(offset, length);
			getDocument().insertString(offset, text, null);
		} catch (BadLocationException e) {
			throw new IllegalArgumentException(e);
		} finally {
			getDocument().endCompoundEdit();
		}
	}

	double getZoomLevel() {
		return zoomLevel;
	}

	/** Scales the text font by the level. */
	void zoom(double level) {
		zoomLevel = level;
		getPainter().setFont(baseFont.deriveFont((float) (baseFont.getSize2D() * level)));
	}

	/** The text's natural size, as zoom to fit is for diagrams. */
	void zoomIn() {
		zoom(1.0);
	}

	void zoomOut() {
		zoom(zoomLevel * 1.2);
	}

	void undo() {
		zoom(Math.max(zoomLevel / 1.2, 0.25));
	}
}
