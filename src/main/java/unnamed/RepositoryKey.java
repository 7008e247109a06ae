/*
 * Names of the standard repositories; each constant's name() is its key in the registry.
 */
package unnamed;

public enum RepositoryKey {
	EditorDocument, EditorProblems, SystemModel, SymbolicTrace, ConcreteTrace, ZoneStrategyList, StrategyList
}
