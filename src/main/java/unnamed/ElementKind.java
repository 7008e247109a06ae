/*
 * Names the kinds of editor element that renderers flag when highlighting.
 */
package unnamed;

public enum ElementKind {
    LOCATION,
    STATENAME,
    INVARIANT,
    EXPONENTIALRATE,
    BRANCH_POINT,
    TRANSITION,
    SELECT,
    GUARD,
    SYNC,
    ASSIGNMENT,
    PROBABILITY,
    NAIL,
    START,
    END,
    COMMENTS,
    ;

    /**
     * Returns a separate array, so callers may change it without affecting anyone else.
     */
    public static ElementKind[] copyValues() {
        return values().clone();
    }
};
