/*
 * Declares callbacks for adding, removing, changing, selecting and clearing a DelayChoiceModel
 * variable. As an EventListener it can be held in a Swing EventListenerList.
 */
package unnamed;

import java.util.EventListener;

public interface VariableListener extends EventListener {
    public void onAdd(DelayChoiceModel variable);

    public void onRemove(DelayChoiceModel variable);

    public void onChange(DelayChoiceModel variable);

    public void onSelect(DelayChoiceModel variable);

    public void onClear(DelayChoiceModel variable);
}
