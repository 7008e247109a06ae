/*
 * A repository holding a single value that notifies PropertyChangeListeners when that value
 * changes. put replaces the item and fires a REPLACED event carrying the old and new values;
 * subclasses call fireChange to announce other change types. A listener can register for every
 * event or for one ChangeType, whose name is used as the property name.
 */
package unnamed;

import com.talvitec.plugin.Repository;
import com.talvitec.plugin.Repository.ChangeType;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ObservableRepository<Item> implements Repository<Item> {
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);
	private String name;

	private Item item;

	public ObservableRepository(String s) {
		name = s;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Item get() {
		return item;
	}

	@Override
	public void put(Item i) {
		// Must be called on the Swing event thread; this is checked only when assertions are
		// enabled.
		assert EventQueue.isDispatchThread();
		// Changes are detected by reference, so putting the same object again fires nothing.
		// PropertyChangeSupport also drops the event when the old and new values are equal and
		// non-null.
		if (item != i) {
			Object old = item;
			item = i;
			changeSupport.firePropertyChange(ChangeType.REPLACED.name(), old, item);
		}
	}

	@Override
	public void addListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addListener(ChangeType changeType, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(changeType.name(), listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void removeListener(ChangeType changeType, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(changeType.name(), listener);
	}

	protected final void fireChange(ChangeType modification) {
		// The old value is passed as null, so the event is always delivered, even when the item
		// itself is unchanged.
		changeSupport.firePropertyChange(modification.name(), null, item);
	}
}
