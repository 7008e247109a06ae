package unnamed;

/**
 * Declares no members; all behaviour comes from ZoomablePanel2.
 */
public final class CompactListPanel extends ZoomablePanel2 {}
