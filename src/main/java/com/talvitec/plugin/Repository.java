package com.talvitec.plugin;

import java.beans.PropertyChangeListener;

/**
 * Holds one Item under a name; listeners can be registered for every change or for one ChangeType.
 */
public interface Repository<Item> {

    /** REPLACED: a new item was put; UPDATED: the item changed in place. Names the property events. */
    enum ChangeType {
        REPLACED, UPDATED
    }

    String getName();

    Item get();

    void put(Item item);

    void addListener(PropertyChangeListener propertyChangeListener);

    void addListener(ChangeType changeType, PropertyChangeListener propertyChangeListener);

    void removeListener(PropertyChangeListener propertyChangeListener);

    void removeListener(ChangeType changeType, PropertyChangeListener propertyChangeListener);
}
