/*
 * Selects elements by dragging a rectangle. Each drag rebuilds the band, repaints only the old and
 * new band areas, and marks as inside each element whose whole bounds fit in it. It then flips the
 * selection model for each element whose membership changed since the previous drag, so leaving
 * the band undoes what entering did. Release only erases the band. RubberBandTarget reaches back
 * through isPending and toggle while visiting related elements.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

final class RubberBandSelect extends DragHandler2 {
    /**
     * Whether each element was inside the band at this drag.
     */
    private boolean[] selected;
    /**
     * Band membership at the previous drag, compared against to find changes.
     */
    private boolean[] previouslySelected;
    /**
     * Element count fixed at construction and used to size both arrays.
     */
    private int itemCount;
    private Point2D startPoint;
    final SelectTool editor;

    RubberBandSelect(SelectTool editor, Point2D start) {
        this.editor = editor;
        this.startPoint = (Point2D)start.clone();
        this.itemCount = editor.panel.canvas.elements.count;
    }

    /**
     * True when the element is in the band and the selection model still shows its previous band
     * state, meaning the selection flip for this drag has not happened yet.
     */
    final boolean isPending(int index) {
        if (this.selected[index] && this.editor.panel.selectionModel.isSelected(index) == this.previouslySelected[index]) {
            return true;
        } else {
            return false;
        }
    }

    final void toggle(int index) {
        if (index >= 0) {
            // If the element is selected, its band flag is set to its previous band state;
            // otherwise it is set to the inverse of that state.
            this.selected[index] = this.editor.panel.selectionModel.isSelected(index) ? this.previouslySelected[index] : !this.previouslySelected[index];
            this.updateItem(index);
        }
    }

    private void updateItem(int index) {
        Element element = (Element)this.editor.panel.canvas.getElementObject(index);
        element.acceptSafe(new RubberBandTarget(this));
    }

    @Override
    final void drag(Point2D point) {
        double startX = this.startPoint.getX();
        double endX = point.getX();
        // Normalises the rectangle so that any drag direction works. Start (50, 80) to point (20,
        // 100) gives left 20, top 80, width 30, height 20.
        double left = Math.min(startX, endX);
        double top = Math.min(this.startPoint.getY(), point.getY());
        double width = Math.abs(point.getX() - this.startPoint.getX());
        double height = Math.abs(point.getY() - this.startPoint.getY());
        if (this.selected == null) {
            this.selected = new boolean[this.itemCount];
            this.previouslySelected = new boolean[this.itemCount];
        }

        EditorCanvas view = this.editor.panel.canvas;
        double x3 = left;
        double y3 = top;
        double w = width;
        double h = height;
        // The band is repainted only when it changed. Corners are taken to view coordinates,
        // floored and ceiled to whole pixels, and the old area is repainted before the new one,
        // each one pixel larger so the border is covered.
        if (view.selectionArea == null || view.selectionArea.getX() != left || view.selectionArea.getY() != top || view.selectionArea.getWidth() != width || view.selectionArea.getHeight() != height) {
            Point2D p1 = new Point2D.Double(x3, y3);
            Point2D p2 = new Point2D.Double(x3 + w, y3 + h);
            view.viewTransform.transform(p1, p1);
            view.viewTransform.transform(p2, p2);
            if (view.selectionArea != null) {
                view.repaint((int)view.selectionArea.getX(), (int)view.selectionArea.getY(), (int)view.selectionArea.getWidth() + 1, (int)view.selectionArea.getHeight() + 1);
            } else {
                view.selectionArea = new Rectangle2D.Double();
            }

            int px1 = (int)Math.floor(p1.getX());
            int py1 = (int)Math.floor(p1.getY());
            int px2 = (int)Math.ceil(p2.getX());
            int py2 = (int)Math.ceil(p2.getY());
            view.selectionArea.setRect((double)px1, (double)py1, (double)(px2 - px1), (double)(py2 - py1));
            view.repaint(px1, py1, px2 - px1 + 1, py2 - py1 + 1);
        }

        view = this.editor.panel.canvas;
        boolean[] selected = this.selected;
        h = height;
        w = width;
        y3 = top;
        x3 = left;
        double[] bounds = view.elements.bounds;

        int i;
        // An element is inside when its whole bounding box lies within the band.
        for(i = view.elements.count - 1; i >= 0; --i) {
            // Bounds hold four doubles per element: min x, min y, max x, max y. That is why the
            // index is shifted left by 2.
            int index = i << 2;
            selected[i] = x3 <= bounds[index] && y3 <= bounds[index + 1] && x3 + w >= bounds[index + 2] && y3 + h >= bounds[index + 3];
        }

        // In a TemplateView, START and END elements are never band-selected, and elements still
        // pending are visited so related elements follow them.
        if (this.editor.panel.canvas instanceof TemplateView) {
            for(i = 0; i < this.itemCount; ++i) {
                ElementKind kind = (ElementKind)ElementKind.class.cast(this.editor.panel.canvas.getElementType(i));
                if (kind == ElementKind.START || kind == ElementKind.END) {
                    this.selected[i] = false;
                }

                if (this.isPending(i)) {
                    this.updateItem(i);
                }
            }
        }

        for(i = 0; i < this.itemCount; ++i) {
            if (this.selected[i] != this.previouslySelected[i]) {
                SelectionState selection = this.editor.panel.selectionModel;
                int itemIndex = i;
                // Flipping, rather than setting, leaves elements untouched by the band in the
                // state they had before.
                selection.setSelected(itemIndex, !selection.editor.canvas.isSelected(itemIndex));
            }

            this.previouslySelected[i] = this.selected[i];
        }

    }

    @Override
    final void release(MouseEvent e, Point2D point) {
        EditorCanvas view = this.editor.panel.canvas;
        if (view.selectionArea != null) {
            view.repaint((int)view.selectionArea.getX(), (int)view.selectionArea.getY(), (int)view.selectionArea.getWidth() + 1, (int)view.selectionArea.getHeight() + 1);
            view.selectionArea = null;
        }

    }
}
