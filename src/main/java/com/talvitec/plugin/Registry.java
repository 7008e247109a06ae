/*
 * Declares a registry of named repositories and named services. Repositories are published, looked
 * up and retracted by name, and property-change listeners can watch either every registry change
 * or only changes under one name.
 */
package com.talvitec.plugin;

import java.beans.PropertyChangeListener;
import java.util.Set;

public interface Registry {

    Repository publish(Repository repository);

    Repository retract(String name);

    Repository getRepository(String name);

    Set<String> getRepositoryNames();

    void addListener(PropertyChangeListener propertyChangeListener);

    void addListener(String name, PropertyChangeListener propertyChangeListener);

    void removeListener(PropertyChangeListener propertyChangeListener);

    void removeListener(String name, PropertyChangeListener propertyChangeListener);

    void publishService(String name, Service service);

    Service getService(String name);
}
