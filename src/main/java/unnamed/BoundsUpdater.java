/*
 * Deferred event-queue task that widens an EditorCanvas's view extents to cover its current
 * element bounds. It only grows the extents, never shrinks them, and it revalidates, rebuilds the
 * view transform and repaints only when some edge grew.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

final class BoundsUpdater implements Runnable {
   private EditorCanvas panel;

   BoundsUpdater(EditorCanvas panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      // Cleared first so that any scheduleBoundsUpdate call from here on queues a fresh run.
      this.panel.revalidatePending = false;
      Rectangle2D bounds;
      boolean changed = false;
      if ((bounds = this.panel.elements.computeBounds()).getMinX() < this.panel.viewMinX) {
         this.panel.viewMinX = bounds.getMinX();
         changed = true;
      }

      if (bounds.getMinY() < this.panel.viewMinY) {
         this.panel.viewMinY = bounds.getMinY();
         changed = true;
      }

      if (bounds.getMaxX() > this.panel.viewMaxX) {
         this.panel.viewMaxX = bounds.getMaxX();
         changed = true;
      }

      if (bounds.getMaxY() > this.panel.viewMaxY) {
         this.panel.viewMaxY = bounds.getMaxY();
         changed = true;
      }

      if (changed) {
         this.panel.revalidate();
         this.panel.updateTransform();
         this.panel.repaint();
      }

   }
}
