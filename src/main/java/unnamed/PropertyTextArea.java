/*
 * Single-line Swing text field for one string property of a model element. bind switches to a new
 * element and property: it first commits pending text, then moves listeners and loads the value,
 * the scaled font, the '#errors' list and the '#findOccurrences' highlights. commitText writes the
 * text back as a SetPropertyCommand through the element's command manager. A non-empty error list
 * turns the background red and enables the popup's 'Show error(s)' item, which lists each error
 * with line, column and message. Highlight tags are kept in a list so each refresh removes the old
 * ones before adding new ones.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyCommand;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class PropertyTextArea extends JTextArea {

  /**
   * Null means nothing is bound; getProperty2 and the listener moves in bind need it non-null.
   */
  Element element;
  String propertyName;
  final JPopupMenu popupMenu;
  private final JMenuItem showErrorsItem;
  /**
   * Parse errors read from the property's '#errors' value; null or empty means no error display.
   */
  List<LocatedException> errors = null;
  private static final Color errorBackground = new Color(255, 160, 160);
  private final Color defaultBackground;
  /**
   * True only while setTextQuietly sets the text, so code that checks it can tell programmatic
   * changes from typing.
   */
  boolean updating = false;
  boolean busy = false;
  private FindPropertyListener elementListener = new FindPropertyListener(this);
  /**
   * Tags returned by the highlighter, kept so showHighlights can remove exactly what it added.
   */
  private ArrayList<Object> highlights = new ArrayList<>();
  private MatchesPropertyListener occurrencesListener = new MatchesPropertyListener(this);
  /**
   * Unfocused matches use highlightColor, the focused one hintColor.
   */
  private final Highlighter.HighlightPainter errorPainter =
      new DefaultHighlighter.DefaultHighlightPainter(ColorScheme.getInstance().highlightColor);
  private final Highlighter.HighlightPainter emphasisPainter =
      new DefaultHighlighter.DefaultHighlightPainter(ColorScheme.getInstance().hintColor);

  final void setTextQuietly(String text) {
    this.updating = true;
    this.setText(text);
    this.updating = false;
  }

  final void showHighlights(List<ErrorMatch> errors) {
    Iterator iterator = this.highlights.iterator();

    while (iterator.hasNext()) {
      Object highlight = iterator.next();
      this.getHighlighter().removeHighlight(highlight);
    }

    // Old tags are removed and the list cleared before the null check, so showHighlights(null)
    // just clears everything.
    this.highlights.clear();
    if (errors == null) {
      return;
    }
    iterator = errors.iterator();

    while (iterator.hasNext()) {
      ErrorMatch errorMatch = (ErrorMatch) iterator.next();
      Object painter;
      if (errorMatch.focused) {
        painter = this.emphasisPainter;
      } else {
        painter = this.errorPainter;
      }
      // A match whose offsets fall outside the document makes addHighlight2 throw, ending the loop
      // with later matches not shown.
      this.highlights.add(addHighlight2(errorMatch, (Highlighter.HighlightPainter) painter));
    }
  }

  private Object addHighlight2(ErrorMatch match, Highlighter.HighlightPainter painter) {
    try {
      return this.getHighlighter().addHighlight(match.getStart(), match.getEnd(), painter);
    } catch (BadLocationException e) {
      // BadLocationException is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public final Property getProperty2() {
    return this.element.getProperty(this.propertyName);
  }

  final void updateErrorDisplay() {
    // Background and menu item always change together; the default background is the one captured
    // in the constructor.
    if (this.errors != null && !this.errors.isEmpty()) {
      this.setBackground(errorBackground);
      this.showErrorsItem.setEnabled(true);
    } else {
      this.setBackground(this.defaultBackground);
      this.showErrorsItem.setEnabled(false);
    }
  }

  public PropertyTextArea() {
    // Captured before any error tint so updateErrorDisplay can restore it.
    this.defaultBackground = this.getBackground();
    this.setLineWrap(true);
    this.setWrapStyleWord(true);
    // Single-line editing: Enter is ignored and Tab moves the focus
    this.getDocument().putProperty("filterNewlines", Boolean.TRUE);
    // Key code 10 is Enter; mapping it to 'none' leaves it with no action.
    this.getInputMap().put(KeyStroke.getKeyStroke(10, 0), "none");
    // A null key set makes both traversal directions fall back to the inherited defaults instead
    // of the text area's own.
    this.setFocusTraversalKeys(0, null);
    this.setFocusTraversalKeys(1, null);
    this.popupMenu = new JPopupMenu();
    this.showErrorsItem = new JMenuItem("Show error(s)");
    this.showErrorsItem.addActionListener((event) -> {
      PropertyTextArea area = this;
      if (area.errors != null && !area.errors.isEmpty()) {
        StringBuilder message = new StringBuilder();
        Iterator iterator = this.errors.iterator();

        while (iterator.hasNext()) {
          LocatedException e = (LocatedException) iterator.next();
          message.append(e.line + 1).append("-").append(e.column).append(": ").append(e.message).append("\n");
        }

        Main.errorDialog.showDialog("Parse errors:", message.toString());
      }
    });
    this.popupMenu.add(this.showErrorsItem);
    this.addMouseListener(new TextAreaPopupListener(this));
    this.getDocument().addDocumentListener(new CommitOnChangeListener(this));
  }

  public final void bind(Element newElement, String propName) {
    // Commit first, while element and propertyName still name the old binding, so pending text
    // goes to the old property.
    this.commitText();
    if (this.element != null) {
      // Listeners come off the old property and the '#findOccurrences' property of its prototype,
      // mirroring what is added below.
      this.getProperty2().removeListener(this.elementListener);
      this.element.getProperty(this.propertyName).getPrototype().getProperty("#findOccurrences").removeListener(this.occurrencesListener);
    }

    this.element = newElement;
    this.propertyName = propName;
    if (this.element != null) {
      if (!this.element.isPropertyLocal(this.propertyName)) {
        // A missing local value is set to an empty string directly, not through a command, before
        // listeners attach.
        this.element.setProperty(this.propertyName, "");
      }

      this.element.getProperty(propName).getPrototype().getProperty("#findOccurrences").addListener(this.occurrencesListener);
      Property property = this.getProperty2();
      this.getProperty2().addListener(this.elementListener);
      // Loaded with the updating flag set; non-string values are shown through toString.
      this.setTextQuietly(property.getValue().toString());
      Font font;
      // The font changes only when '#fontScaled' is set; otherwise the previous font stays.
      if ((font = (Font) property.getPropertyValue("#fontScaled")) != null) {
        this.setFont(font);
      }

      this.errors = (List) this.getProperty2().getPropertyValue("#errors");
      this.showHighlights((List) this.element.getProperty(propName).getPropertyValue("#findOccurrences"));
    } else {
      this.errors = null;
    }

    this.updateErrorDisplay();
  }

  public final void commitText() {
    if (this.element != null) {
      String value = this.getText();
      // Writes only when the text differs, so rebinding without edits adds no command; a
      // non-String current value never equals the text and is always replaced.
      if (!value.equals(this.element.getPropertyValue(this.propertyName))) {
        this.element.getCommandManager().mergeExecute(new SetPropertyCommand(this.element, this.propertyName, value));
      }
    }
  }
}
