/*
 * Builds a panel for editing one query's formula and comment in two text areas, plus a button that
 * opens a popup of per-query engine settings. The constructor loads the layout, sets up the fonts
 * and wires helper listeners. EditorDocumentListener sends typing to the model,
 * QueryPropertyListener and SettingsPropertyListener push model changes back, and
 * FocusMergeListener and OptionsMenuListener reset state. The package-private fields query,
 * updatingFromModel, mergeNextEdit and commandManager are shared with these listeners.
 * updatingFromModel is cleared whenever the editor writes model text into itself, so those writes
 * are not replayed as edits.
 */
package unnamed;

import com.talvitec.engine.EngineOptions;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Query;

import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * An editor to edit a query of the verifier.
 * <p>
 * Allows only one query at the time. When this changes the previous is cleared and
 * the view is reset to non-editable, just like in the beginning.
 *
 * @see com.talvitec.model.core2.Query
 */
@TypeAliases(names = {"formulaEditor", "optionsButton", "commentEditor"})
public class QueryEditor extends JPanel {
	Query query;

	JTextArea formulaEditor;
	JTextArea commentEditor;

	private JButton optionsButton;

	private final JPopupMenu optionsMenu = new JPopupMenu();
	private final EngineSettingsMenu optionsController = new EngineSettingsMenu(optionsMenu);

	private final QueryPropertyListener queryListener = new QueryPropertyListener(this);

	private final SettingsPropertyListener settingsListener = new SettingsPropertyListener(this);

	// Source for deriving per-query settings; while it is null, refreshFromQuery keeps the options
	// button disabled.
	private EngineOptions engineOptions = null;

	private Font font;
	// Per-editor multipliers of the base font size, changed by mouse-wheel zoom; 1 means the base
	// size.
	private double formulaZoom = 1d;
	private double commentZoom = 1d;

	private Icon optionsIcon, editedOptionsIcon;
	// Remembered so that icons reloaded at a new size keep showing the edited state.
	private boolean optionsEdited = false;

	// False right after either editor gains focus; the first forwarded edit sets it true.
	boolean mergeNextEdit;
	boolean updatingFromModel = true;

	CommandManager commandManager;

	/**
	 * Constructs a new query editor.
	 */
	public QueryEditor() {
		SwixmlEngine engine = new SwixmlEngine(this);
		// The code below uses formulaEditor, commentEditor and optionsButton without assigning
		// them, so this load must leave them set.
		engine.load("xml/QueryEditor.xml", this);

		this.optionsMenu.setName("optionsMenu");

		FocusMergeListener focusListener = new FocusMergeListener(this);

		font = UIManager.getFont("TextField.font");
		// Keeps the look-and-feel text field size but takes the family from the main options when
		// they are present, in plain style.
		font = new Font(Main.mainOptions != null ? Main.mainOptions.font_family : font.getFamily(), Font.PLAIN, font.getSize());
		HashMap<TextAttribute, Object> atributes = new HashMap<TextAttribute, Object>(font.getAttributes());
		// Turns on ligatures by deriving the font from a copy of its attribute map.
		atributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
		font = font.deriveFont(atributes);
		updateFonts();

		// The value passed to the callback becomes the formula zoom; with a 12-point base and zoom
		// 1.5, the formula text is set to 18 points.
		formulaEditor.addMouseWheelListener(new ZoomWheelListener(e -> {
			formulaZoom = e;
			updateFonts();
		}));

		commentEditor.addMouseWheelListener(new ZoomWheelListener(e -> {
			commentZoom = e;
			updateFonts();
		}));

		formulaEditor.addFocusListener(focusListener);
		commentEditor.addFocusListener(focusListener);

		formulaEditor.setComponentPopupMenu(new EditorPopupMenu(formulaEditor));
		commentEditor.setComponentPopupMenu(new EditorPopupMenu(commentEditor));

		// Each editor gets its own document listener, bound to the matching query property.
		formulaEditor.getDocument().addDocumentListener(new EditorDocumentListener(this, formulaEditor, Query::getFormulaProperty));
		commentEditor.getDocument().addDocumentListener(new EditorDocumentListener(this, commentEditor, Query::getCommentProperty));

		if (this.optionsButton == null) {
			System.err.println("null!");
		}
		Insets margin = this.optionsButton.getMargin();
		// Makes all four margins equal to the bottom one, so insets (2, 14, 2, 14) become (2, 2,
		// 2, 2).
		margin.left = margin.right = margin.top = margin.bottom;
		this.optionsButton.setMargin(margin);
		this.optionsButton.setToolTipText("Customize verification options for this particular query");
		this.optionsButton.setEnabled(false);
		// Wrapping the label in html tags makes Swing render it as HTML.
		this.optionsButton.setText(String.format("<html>%s</html>", this.optionsButton.getText()));
		this.optionsButton.addActionListener(evt -> {
			QueryEditor h = QueryEditor.this;
			if (h.query != null) {
				// On the first click, a query without its own settings gets settings derived from
				// the engine options, and the icon switches to the edited form.
				if (h.query.getSettings() == null) {
					h.query.setSettings(h.query.deriveSettings(h.engineOptions));
					h.updateOptionsIcon(true);
				}
				// The button toggles the popup, which opens just below the button's bottom edge.
				if (h.optionsMenu.isVisible()) {
					h.optionsMenu.setVisible(false);
				} else {
					h.optionsMenu.show(h.optionsButton, 0, h.optionsButton.getBounds().height);
				}
			}
		});
		this.optionsMenu.setInvoker(this.optionsButton);
		this.optionsMenu.addPopupMenuListener(new OptionsMenuListener(this));
		// Gives the settings menu the changed parent reported by each hierarchy event of this
		// panel.
		this.addHierarchyListener(evt -> this.optionsController.parentComponent = evt.getChangedParent());
	}

	/**
	 * Sets the engine options from which per-query settings are derived.
	 *
	 * @param options The engine options (or null if none).
	 */
	public final void setEngineOptions(EngineOptions options) {
		this.engineOptions = options;
		this.optionsController.setEngineOptions(options);
		// Refreshing re-evaluates the options button, which needs both a query and engine options.
		refreshFromQuery();
	}

	/**
	 * Sets whether this component is enabled. The editor is enabled only if a query is to be edited.
	 *
	 * @param enabled True if editor should be enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// refreshFromQuery re-enables the text areas but does not change editability, which only
		// this method sets.
		formulaEditor.setEnabled(enabled);
		commentEditor.setEnabled(enabled);
		formulaEditor.setEditable(enabled);
		commentEditor.setEditable(enabled);
		optionsButton.setEnabled(enabled);
	}

	/**
	 * Sets the query to edit.
	 * @param query Query to edit (or null if none).
	 */
	public final void setQuery(Query query) {
		// Detaching from the old query first stops its changes from reaching this editor.
		if (this.query != null) {
			this.query.removeListener(this.settingsListener);
			this.query.removeListener(this.queryListener);
		}
		this.query = query;
		// Runs before the listeners are attached and, for a non-null query, again after the
		// listeners and the options controller are bound to it.
		refreshFromQuery();
		if (query != null) {
			query.addListener(this.settingsListener);
			query.addListener(this.queryListener);
			this.optionsController.setElement(query);
			refreshFromQuery();
		}
	}

	/**
	 * Refreshes this view from the model.
	 */
	final void refreshFromQuery() {
		updatingFromModel = false; //don't send edit events as we update

		if (query != null) {
			// setText fires document events, which EditorDocumentListener ignores because the flag
			// is false.
			formulaEditor.setText(query.getFormula());
			commentEditor.setText(query.getComment());
			formulaEditor.setEnabled(true);
			commentEditor.setEnabled(true);
			optionsButton.setEnabled(this.engineOptions != null);
			updateOptionsIcon(this.query.getSettings() != null);
		} else {
			updateOptionsIcon(false);
			formulaEditor.setText("");
			commentEditor.setText("");
			formulaEditor.setEnabled(false);
			commentEditor.setEnabled(false);
			optionsButton.setEnabled(false);
		}

		updatingFromModel = true; //end update
	}

	final void updateOptionsIcon(boolean edited) {
		this.optionsEdited = edited;
		this.optionsButton.setIcon(edited ? this.editedOptionsIcon : this.optionsIcon);
	}

	private void loadOptionsIcons() {
		// The icons are square and as tall as one line of the formula editor, so formula zoom also
		// resizes them.
		int size = formulaEditor.getFontMetrics(formulaEditor.getFont()).getHeight();
		this.optionsIcon = SvgMultiResolutionImage.createSizedIcon("options.svg", size, size);
		this.editedOptionsIcon = SvgMultiResolutionImage.createSizedIcon("options_edited.svg", size, size);
		updateOptionsIcon(this.optionsEdited);
	}

	public final void setFontSize(int points) {
		// Replaces the base size and keeps each editor's zoom; setFontSize(14) with a formula zoom
		// of 2 gives a 28-point formula.
		font = font.deriveFont((float)points);
		setFont(font);
		updateFonts();
	}

	private void updateFonts() {
		formulaEditor.setFont(font.deriveFont((float)(font.getSize2D()*formulaZoom)));
		commentEditor.setFont(font.deriveFont((float)(font.getSize2D()*commentZoom)));
		// Reloads the icons after each font change, since their size follows the formula font.
		loadOptionsIcons();
	}
}
