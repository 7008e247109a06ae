/*
 * Eight kinds of chart element; copyValues returns a fresh array of them.
 */
package unnamed;

public enum LscElementKind {
  INSTANCE,
  MESSAGE,
  MESSAGELABEL,
  UPDATE,
  CONDITION,
  PRECHART,
  LSC_LOCATION,
  CUT;

  public static LscElementKind[] copyValues() {
    return (LscElementKind[]) values().clone();
  }
}
