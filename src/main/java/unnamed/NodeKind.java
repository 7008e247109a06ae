/*
 * The four kinds a NamedTreeNode can carry; Variable is its default.
 */
package unnamed;

public enum NodeKind
{
    Section, Process, Variable, Constraint
}
