package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Dispatches key events to the Swing actions bound to their key strokes:
 * {@code dispatchKeyEvent(e)} {@linkplain Action#actionPerformed(ActionEvent) performs}
 * the enabled action bound to the key stroke of {@code e}, with the event id of {@code e},
 * the binding's command and the binding itself as a source.
 * 
 * <p>
 * {@code dispatchKeyEvent(e)} returns {@code false} (doing nothing)
 * if no enabled action is bound to the key stroke of {@code e}; {@code true} otherwise.
 */
public class KeyBindings implements KeyEventDispatcher {
  
  private final Map<KeyStroke, KeyBinding> bindings = new HashMap<>();
  
  @Override public boolean dispatchKeyEvent (KeyEvent e) {
    // Release is part of the stroke, so "pressed X" and "released X" bindings are distinct.
    // Modifiers are the extended ones of the event.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiersEx(), e.getID() == KeyEvent.KEY_RELEASED);
    KeyBinding binding = bindings.get(keyStroke);
    // A disabled or unbound stroke returns false, leaving the event to normal dispatching.
    if (binding != null && binding.action.isEnabled()) {
      binding.action.actionPerformed(new ActionEvent(binding, e.getID(), binding.command));
      return true;
    }
    return false;
  }
  
  /**
   * Binds the action, performed with the given command, to the key stroke described by {@code key},
   * which must be a valid key stroke description.
   */
  final void bind (String key, Action action, String command) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
    // Checked only with assertions enabled. Otherwise an invalid description stores the binding
    // under a null key, which no event matches.
    assert keyStroke != null;
    // Binding a stroke again replaces its earlier binding.
    bindings.put(keyStroke, new KeyBinding(action, command));
  }
  
  /**
   * Same as {@code bind(key, action, "")}.
   */
  public final void bind (String key, Action action) {
    bind(key, action, "");
  }
  
}
