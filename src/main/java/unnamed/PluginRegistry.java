/*
 * Central registry of named repositories and services for plugins. The constructor publishes one
 * ObservableRepository per RepositoryKey, keyed by the enum constant's name, and seeds the
 * problems repository with an empty list. The typed getters look those repositories up by the same
 * names and cast the result. Publishing or retracting a repository fires a property change named
 * after it, so a listener can watch a single name; services live in a separate map and changes to
 * them are not announced.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.plugin.Registry;
import com.talvitec.plugin.Repository;
import com.talvitec.plugin.Service;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PluginRegistry implements Registry {
	/**
	 * Property names in these events are repository names, not ChangeType names as in
	 * ObservableRepository.
	 */
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	/**
	 * Tree maps keep the names sorted, and getRepositoryNames reports them in that order.
	 */
	private Map<String, Repository> repositories = new TreeMap<String, Repository>();
	private Map<String, Service> services = new TreeMap<String, Service>();

	public PluginRegistry() {
		publish(new ObservableRepository<Document>(
				RepositoryKey.EditorDocument.name()));
		publish(new ObservableRepository<ArrayList<Problem>>(
				RepositoryKey.EditorProblems.name()));
		// Seeds the problems list so readers get an empty list instead of null; this must run
		// after that repository is published, because the getter looks it up by name. put asserts
		// the Swing event thread, so with assertions enabled the registry must be constructed on
		// that thread.
		getProblemsRepository().put(new ArrayList<Problem>());
		publish(new ObservableRepository<TalvitecSystem>(
				RepositoryKey.SystemModel.name()));
		publish(new ObservableRepository<SymbolicTrace>(
				RepositoryKey.SymbolicTrace.name()));
		publish(new ObservableRepository<ConcreteTrace>(
				RepositoryKey.ConcreteTrace.name()));
		publish(new ObservableRepository<List<String>>(
				RepositoryKey.ZoneStrategyList.name()));
		publish(new ObservableRepository<List<String>>(
				RepositoryKey.StrategyList.name()));
	}

	@Override
	public final Repository publish(Repository repository) {
		if (repository == null) {
			return null;
		}
		// A repository whose name already exists replaces the old one, which is returned and sent
		// as the event's old value. A null argument is ignored and returns null.
		Repository existing = repositories.put(repository.getName(), repository);
		changeSupport.firePropertyChange(repository.getName(), existing,
				repository);
		return existing;
	}

	@Override
	public final Repository retract(String name) {
		Repository repository = repositories.remove(name);
		// Retracting an unknown name returns null and still fires an event, with both the old and
		// new values null.
		changeSupport.firePropertyChange(name, repository, null);
		return repository;
	}

	@Override
	public final Repository getRepository(String name) {
		return repositories.get(name);
	}

	@Override
	public final Set<String> getRepositoryNames() {
		// Returns the map's live key set, so it reflects later publish and retract calls, and
		// removing a name from it removes that repository.
		return repositories.keySet();
	}

	@Override
	public final void addListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public final void addListener(String repositoryName,
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(repositoryName, listener);
	}

	@Override
	public final void removeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public final void removeListener(String repositoryName,
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(repositoryName, listener);
	}

	@Override
	public final void publishService(String name, Service service) {
		// Publishing null under a name removes that service; listeners are not notified in either
		// case.
		if (service == null) {
			services.remove(name);
		} else {
			services.put(name, service);
		}
	}

	@Override
	public final Service getService(String name) {
		return services.get(name);
	}

	public final ObservableRepository<Document> getDocumentRepository() {
		// Each typed getter casts whatever is currently published under its key. A repository of
		// another class under that name throws ClassCastException here, and a retracted name gives
		// null.
		return (ObservableRepository<Document>) getRepository(
				RepositoryKey.EditorDocument.name());
	}

	public final ObservableRepository<ArrayList<Problem>> getProblemsRepository() {
		return (ObservableRepository<ArrayList<Problem>>) getRepository(
				RepositoryKey.EditorProblems.name());
	}

	public final ObservableRepository<TalvitecSystem> getSystemRepository() {
		return (ObservableRepository<TalvitecSystem>) getRepository(
				RepositoryKey.SystemModel.name());
	}

	public final ObservableRepository<SymbolicTrace> getSymbolicTraceRepository() {
		return (ObservableRepository<SymbolicTrace>) getRepository(
				RepositoryKey.SymbolicTrace.name());
	}

	public final ObservableRepository<ConcreteTrace> getConcreteTraceRepository() {
		return (ObservableRepository<ConcreteTrace>) getRepository(
				RepositoryKey.ConcreteTrace.name());
	}

	public final ObservableRepository<List<String>> getZoneStrategyRepository() {
		return (ObservableRepository<List<String>>) getRepository(
				RepositoryKey.ZoneStrategyList.name());
	}

	public final ObservableRepository<List<String>> getStrategyRepository() {
		return (ObservableRepository<List<String>>) getRepository(
				RepositoryKey.StrategyList.name());
	}
}
