package unnamed;

/**
 * Element store that maps the upper flag bits to an LscElementKind.
 */
public final class ElementTypeList
        extends ElementStore {
    public ElementTypeList() {
        this.types = LscElementKind.copyValues();
    }

    @Override
    public final Enum getType( int i ) {
        // the element type is kept in the upper bits of the flags
        return (LscElementKind) this.types[this.flags[i] >> 16];
    }
}
