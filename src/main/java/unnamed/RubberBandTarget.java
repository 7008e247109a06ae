/*
 * Visitor that lets an element visited by the rubber band toggle the related elements that are
 * still pending.
 */
package unnamed;

final class RubberBandTarget extends TemplateVisitor {
    private RubberBandSelect owner;

    RubberBandTarget(RubberBandSelect rubberBand) {
        super(rubberBand.editor);
        this.owner = rubberBand;
    }

    @Override
    public final boolean isVisible(int index) {
        // Only elements waiting on this drag's selection flip count as visible to the visitor.
        return this.owner.isPending(index);
    }

    @Override
    public final void collectIndex(int index) {
        this.owner.toggle(index);
    }

}
