/*
 * Provides the shared base for modal editors of one model element: the constructor loads a layout
 * that fills the component fields, wires OK, Cancel, Enter and Escape, and hooks every row-limited
 * text field so the dialog height follows its content. Subclasses override refresh to load fields,
 * onOk to write values back, and getAnchorX/getAnchorY to choose where labels go, while the
 * command helpers here add that anchor to each label's offset.
 */
package unnamed;

import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.SetPropertyWithPositionCommand;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base class for modal dialogs that edit the properties of a model element.
 */

public class EditorDialog extends JDialog {
	public Element element;
	protected JPanel editorPanel;
	protected JButton okTextButton;
	protected JButton cancelTextButton;

	/**
	 * The layout load assigns okTextButton and cancelTextButton before they are used below;
	 * element is set only after the load.
	 */
	public EditorDialog(JFrame parent, Element element, String name, String layout) {
		super(parent, name, true);
		SwixmlEngine swixml = new SwixmlEngine(this);
		swixml.load(layout, this);
		this.element = element;
		// okAction and cancelAction are field initializers, so they already exist here, having run
		// right after the JDialog constructor.
		okTextButton.addActionListener(okAction);
		cancelTextButton.addActionListener(cancelAction);
		// Enter triggers OK anywhere in the dialog, and Escape reaches the cancel action through
		// the root pane's window-wide input map.
		getRootPane().setDefaultButton(okTextButton);

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE_KEY");
		getRootPane().getActionMap().put("ESCAPE_KEY", cancelAction);
		
		
		// Assumes the first entry of Window.getWindows is the MainWindow; any other window there
		// causes a ClassCastException.
		addComponentListener(((MainWindow) JWindow.getWindows()[0]).resizeListener);
		addWindowListener(new EditorDialogCloseListener(this));
		// Closing is left to EditorDialogCloseListener, which disposes the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// One listener instance serves every text field in the dialog.
		ResizeListener resizeListener = new ResizeListener(this);
		addListenerRecursively(this.getContentPane(), resizeListener);
	}

	/**
	 * Depth-first walk: a RowLimitedScrollPane that shows a text component gets the listener on
	 * its document and is not searched further; any other container is descended into.
	 */
	private static void addListenerRecursively(Container container, 
			DocumentListener listener) { 
		for (Component component : container.getComponents()) {
			if (component instanceof RowLimitedScrollPane
					&& ((RowLimitedScrollPane) component).getViewport().getView() instanceof JTextComponent) {
				RowLimitedScrollPane scrollPane = (RowLimitedScrollPane) component;
				
				JViewport viewport = scrollPane.getViewport();
				JTextComponent editable = (JTextComponent) viewport.getView();
				editable.getDocument().addDocumentListener(listener);
			} else {
				if (component instanceof Container) {
					addListenerRecursively((Container) component, listener);
				}
			}
		}
	}

	/**
	 * -1 until pack has run, afterwards the height pack produced for the current content.
	 */
	private int preferredHeight = -1;
	
	@Override
	public void pack() {
		super.pack();
		preferredHeight = getHeight();
	}
	/**
	 * Example: packed at 300, dragged by the user to 350 (delta 50), then the content grows to a
	 * preferred 320: the dialog becomes 370, keeping the user's extra 50; a dialog shrunk below
	 * its preferred height gets delta 0. It returns early for undisplayable or never-packed
	 * dialogs.
	 */
	protected void resizeToPreferredHeight() {
		if (!isDisplayable()) return;
		if (preferredHeight < 0) return;
		int reqHeight = getPreferredSize().height;
		if (reqHeight == preferredHeight) return;
		
		int delta = Math.max(0, getHeight() - preferredHeight);
		preferredHeight = reqHeight;
		
		setSize(getWidth(), reqHeight + delta);
		validate();
	}
	
	
	private final EditorDialogOkAction okAction = new EditorDialogOkAction(this, "ok");

	private final EditorDialogCancelAction cancelAction = new EditorDialogCancelAction(this, "cancel");

	protected void onOk() {
	}

	/**
	 * By default the anchor is the element's own position.
	 */
	protected int getAnchorX() {
		return element.getX();

	}

	protected int getAnchorY() {
		return element.getY();
	}

	/**
	 * A present property must be a String, or the cast throws ClassCastException.
	 */
	protected final String getStringProperty(String name) {
		String value;
		value = (String) element.getPropertyValue(name);
		if (value == null) {
			value = "";
		}
		return value;
	}

	protected final Command createSetPropertyCommand(String name, Object value) {
		return new SetPropertyCommand((element), name, value);
	}

	/**
	 * Empty text becomes null so a cleared field removes the value; x and y are offsets added to
	 * the anchor, with getAnchorX called before getAnchorY as EdgeEditor's paired computation
	 * requires.
	 */
	protected final Command createPositionCommand(String name, String value, int x, int y) {
		if (value.isEmpty()) {
			value = null;
		}
		x += getAnchorX();
		y += getAnchorY();
		if (element.getLocalProperty(name) == null) {
			return new SetPropertyWithPositionCommand(element, name, value, x, y);
		} else {
			return new SetPropertyWithPositionCommand(element, name, value, x, y);
		}
	}

	/**
	 * Like createPositionCommand, but only x is anchored and y is fixed at -18.
	 */
	protected final Command createTopPositionCommand(String name, String value, int x) {
		if (value.isEmpty()) {
			value = null;
		}
		x += getAnchorX();
		if (element.getLocalProperty(name) == null) {
			return new SetPropertyWithPositionCommand(element, name, value, x, -18);
		} else {
			return new SetPropertyWithPositionCommand(element, name, value, x, -18);
		}
	}

	/**
	 * Tab joins the forward traversal keys, Shift-Tab the backward ones, and Ctrl-Tab leaves the
	 * forward set and is bound to the text kit's insert-tab action.
	 */
	protected static void enableTabNavigation(JComponent component) {
		Set<AWTKeyStroke> newTab;
		// The set is copied because getFocusTraversalKeys returns an unmodifiable set.
		newTab = new HashSet<AWTKeyStroke>(component.getFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		newTab.add(KeyStroke.getKeyStroke("TAB"));
		newTab.remove(KeyStroke.getKeyStroke("control TAB"));
		component.setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newTab);

		// Shift-TAB moves the focus backwards.
		newTab = new HashSet<AWTKeyStroke>(component.getFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		newTab.add(KeyStroke.getKeyStroke("shift TAB"));
		component.setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newTab);

		// Ctrl-TAB inserts a tab character instead.
		InputMap xmap = component.getInputMap();
		KeyStroke ctrlTab = KeyStroke.getKeyStroke("control TAB");
		xmap.put(ctrlTab, "insert-tab");
	}

	public void refresh() {
	}
	
	
	
	//Autocomplete section...
	
	public final void bindTextComponent(JTextComponent component, String layerID) {
		
		//Get mainwindow
		MainWindow parent = (MainWindow) JWindow.getWindows()[0];

		//create AutoCompleteListener
		//EditorDialog is "this"
		//layerID names the edited property, e.g. select, guard, synchronisation, assignment or probability
		final AutocompleteListener autocompleteListener = new AutocompleteListener(parent, component, this, layerID);
		// The listener follows edits and caret moves; the key is bound under the action's Name so
		// the input map and action map match.
		component.getDocument().addDocumentListener(autocompleteListener);
		component.getInputMap().put(AutocompleteListener.autocompleteKey, autocompleteListener.autocompleteAction.getValue("Name"));
		component.getActionMap().put(autocompleteListener.autocompleteAction.getValue("Name"), autocompleteListener.autocompleteAction);
		component.addCaretListener(autocompleteListener);
		
		// Focus and mouse events in the field also reach the main window's resize listener.
		component.addFocusListener(parent.resizeListener);
		component.addMouseListener(parent.resizeListener);
	}
}
