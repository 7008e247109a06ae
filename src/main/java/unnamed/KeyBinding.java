package unnamed;

import javax.swing.Action;

/**
 * Associates a Swing action and its command with a key stroke in {@link KeyBindings}.
 * 
 * 
 * @see KeyBindings
 */
final class KeyBinding {
  
  /**
   * Passed its command as the command of the ActionEvent; the binding itself is the source.
   */
  public final Action action;
  public final String command;
  
  public KeyBinding (Action action, String command) {
    this.action = action;
    this.command = command;
  }
  
}
