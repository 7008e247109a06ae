package unnamed;

/**
 * Holds various generic template element information.
 */
public final class LabelModel extends ElementStore {

    /**
     * Creates a store for labels.
     */
    public LabelModel() {
        super.types = ElementKind.copyValues();
    }

    /**
     * Gets type of an element.
     */
    @Override
    public final Enum getType(int id) {
        // The kind ordinal is stored in the upper 16 bits of flags.
        return ElementKind.class.cast(this.types[flags[id] >> 16]);
    }

}
