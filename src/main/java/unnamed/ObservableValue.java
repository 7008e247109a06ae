/*
 * Holds one value and notifies registered listeners with a property change event named current
 * whenever setValue replaces it.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class ObservableValue<E> {
	public E value = null;
    private PropertyChangeSupport changeSupport;
    
    public ObservableValue() {
    	changeSupport = new PropertyChangeSupport(this);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

	public void setValue(E newValue) {
        Object old = value;
        // Compares references; PropertyChangeSupport also skips firing when old and new are equal
        // and non-null. Assigning the public field directly sends no event.
        if (newValue != value) {
            value = newValue;
            changeSupport.firePropertyChange("current", old, this.value);
        }
    }
}
