/*
 * Abstract Swing panel that draws a template's elements, held in an ElementStore, through a
 * zoom-and-offset view transform, with an optional dot grid and a translucent selection rectangle.
 * The view extents viewMinX..viewMaxY set both the preferred size and the transform's origin, and
 * the code follows each change to them with revalidate, updateTransform and repaint. Subclasses
 * supply rebuild, setDocument, paintElement and the type mapping. The per-kind handlers in
 * elementHandlers do hit tests and highlighting, and hit tests search elements in reverse paint
 * order. The revalidatePending flag, shared with BoundsUpdater, collapses many bounds updates into
 * one queued run.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.CommonConstants;
import com.talvitec.model.core2.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;

public abstract class EditorCanvas extends JPanel implements CommonConstants {
   /**
    * Element data for the current template; getElementsFor hands it out only for that same
    * template.
    */
   public ElementStore elements;
   public Document document = null;
   public AbstractTemplate template = null;
   /**
    * Per-kind painters, looked up by element kind for attaching to or detaching from the template,
    * hit testing and highlighting.
    */
   public Map<Enum<?>,LabelPainter> elementHandlers;
   private Color gridColor = GRIDCOLOR;
   /**
    * Indexed by kind ordinal in findElementAt and by type number in setTypeEnabled; a false entry
    * hides that kind from findElementAt.
    */
   public boolean[] typeEnabled;
   public int gridSpacing = GRIDMIN;
   public double zoom;
   public Rectangle2D selectionArea;
   /**
    * Model-space rectangle the panel shows; its size times zoom is the preferred size, and its
    * minimum corner maps to pixel (0,0).
    */
   public double viewMinX, viewMinY, viewMaxX, viewMaxY;
   /**
    * True while a BoundsUpdater is queued or while bounds are being recomputed directly, so
    * scheduleBoundsUpdate queues nothing in that time.
    */
   protected boolean revalidatePending = false;
   public AffineTransform viewTransform = new AffineTransform();
   protected int state;
   /**
    * Index of the element whose label is highlighted, or -1 for none.
    */
   private int highlightIndex = -1;
   private final Color selectionFillColor;
   private final EditorWheelZoomInAction zoomInAction;
   private final EditorWheelZoomOutAction zoomOutAction;
   private ViewOptions viewOptions;
   boolean dirty = false;
   /** The editor's selection, told when a selected element leaves the canvas; null in views. */
   SelectionState selection;
   /**
    * True when assertions are off for this class, in which case the guard checks below are
    * skipped.
    */
   private static boolean assertionsDisabled = !EditorCanvas.class.desiredAssertionStatus();

   public EditorCanvas(ViewOptions options) {
      this(options, null, null);
   }

   public EditorCanvas(ViewOptions options, EditorWheelZoomInAction inAction, EditorWheelZoomOutAction outAction) {
      state = 0;
      zoom = (double)(1.0F * Main.mainOptions.fontScale);
      // Same hue as AREA_SELECT_COL at alpha 60 of 255, used to fill the selection rectangle when
      // antialiasing is on.
      selectionFillColor = new Color(AREA_SELECT_COL.getRed(), AREA_SELECT_COL.getGreen(), AREA_SELECT_COL.getBlue(), 60);
      viewOptions = options;
      setBackground(ColorScheme.getInstance().gridColor);
      // Starts with a one-unit model view from (0,0) to (1,1), the same box computeBounds gives
      // for an empty store.
      viewMinY = viewMinX = (double)0.0F;
      viewMaxY = viewMaxX = (double)1.0F;
      zoomInAction = inAction;
      zoomOutAction = outAction;
      // The wheel listener is installed only when both actions are given; the one-argument
      // constructor passes neither.
      if (inAction != null && outAction != null) {
         // Ctrl + mouse wheel zooms, otherwise the wheel event goes to the parent
         addMouseWheelListener((event) -> {
            if (event.isControlDown()) {
               // A negative rotation (wheel turned away from the user) zooms in; zero or positive
               // zooms out.
               if (event.getWheelRotation() < 0) {
                  inAction.actionPerformed(null);
               } else {
                  outAction.actionPerformed(null);
               }
            } else {
               this.getParent().dispatchEvent(event);
            }

         });
      }
   }

   @Override
   public Dimension getPreferredSize() {
      // Example: a view 250 units wide at zoom 1.5 gives 375 pixels; fractions round up so the
      // last partial pixel stays inside the panel.
      return new Dimension((int)Math.ceil((double)((this.viewMaxX - this.viewMinX) * this.zoom)), (int)Math.ceil((double)((this.viewMaxY - this.viewMinY) * this.zoom)));
   }

   /**
    * Queues at most one BoundsUpdater at a time; calls made before it runs are absorbed, and when
    * it runs it sees all changes made so far.
    */
   public final void scheduleBoundsUpdate() {
      if (!this.revalidatePending) {
         this.revalidatePending = true;
         EventQueue.invokeLater(new BoundsUpdater(this));
      }

   }

   final ElementStore getElementsFor(AbstractTemplate template) {
      // Identity comparison: any template other than the current instance gets null, even an equal
      // but distinct one.
      return this.template == template ? this.elements : null;
   }

   public abstract void setDocument(Document document);

   protected abstract void rebuild(boolean keepView);

   /**
    * Attaches or detaches every handler for the current template, then sets the view extents to
    * exactly the element bounds, so unlike BoundsUpdater this can also shrink them.
    */
   protected final void recalculateBounds(boolean detach) {
      // Held true during the handler loop so a scheduleBoundsUpdate call in that time queues
      // nothing; the bounds are computed directly below instead.
      this.revalidatePending = true;
      Iterator iter;
      if (detach) {
         for(iter = this.elementHandlers.values().iterator(); iter.hasNext(); ((LabelPainter)iter.next()).detachTemplate(this.template)) {
         }
      } else {
         for(iter = this.elementHandlers.values().iterator(); iter.hasNext(); ((LabelPainter)iter.next()).attachTemplate(this.template)) {
         }
      }

      this.revalidatePending = false;
      Rectangle2D bounds = this.elements.computeBounds();
      this.viewMinX = bounds.getMinX();
      this.viewMinY = bounds.getMinY();
      this.viewMaxX = bounds.getMaxX();
      this.viewMaxY = bounds.getMaxY();
   }

   /**
    * Fits the model rectangle into the viewport, widens it to cover all elements, centers small
    * content and scrolls so the requested corner sits at the top-left. The panel must be
    * displayable and inside a JViewport.
    */
   public final void setViewRect(double minX, double minY, double maxX, double maxY) {
      if (!assertionsDisabled && this.getGraphics() == null) {
         throw new AssertionError();
      } else if (!assertionsDisabled && !(this.getParent() instanceof JViewport)) {
         throw new AssertionError();
      } else {
         JViewport scrollPane = (JViewport)this.getParent();
         Dimension viewport = scrollPane.getExtentSize();
         this.viewMinX = minX;
         this.viewMinY = minY;
         this.viewMaxX = maxX;
         this.viewMaxY = maxY;
         if (this.template != null) {
            // Largest zoom that fits both axes. Example: a viewport of 800×600 and a 400×200
            // rectangle give min(2, 3) = 2. Zoom stays unchanged when no template is set.
            this.zoom = Math.min((double)viewport.width / (maxX - minX), (double)viewport.height / (maxY - minY));
            this.revalidatePending = true;
            Iterator iter;
            // Same detach pass as recalculateBounds, but here the extents are then only widened to
            // cover the elements, never cut down to them.
            for(iter = this.elementHandlers.values().iterator(); iter.hasNext(); ((LabelPainter)iter.next()).detachTemplate(this.template)) {
            }

            this.revalidatePending = false;
            Rectangle2D bounds = this.elements.computeBounds();
            this.viewMinX = Math.min(bounds.getMinX(), this.viewMinX);
            this.viewMinY = Math.min(bounds.getMinY(), this.viewMinY);
            this.viewMaxX = Math.max(bounds.getMaxX(), this.viewMaxX);
            this.viewMaxY = Math.max(bounds.getMaxY(), this.viewMaxY);
         }

         double visibleWidth = (double)viewport.width / this.zoom;
         double visibleHeight = (double)viewport.height / this.zoom;
         // center the content when it is smaller than the visible area
         if (visibleWidth > this.viewMaxX - this.viewMinX) {
            // Moves the minimum left by half the surplus. Example: a viewport of 800 pixels at
            // zoom 2 shows 400 units, so content 300 wide gives viewMinX -= 50.
            this.viewMinX -= (visibleWidth - this.viewMaxX + this.viewMinX) / (double)2.0F;
         }

         if (visibleHeight > this.viewMaxY - this.viewMinY) {
            this.viewMinY -= (visibleHeight - this.viewMaxY + this.viewMinY) / (double)2.0F;
         }

         // Extents and zoom have changed, so preferred size, transform and pixels are refreshed
         // before the requested corner is mapped with the new transform.
         this.revalidate();
         this.updateTransform();
         this.repaint();
         Point2D origin = new Point2D.Double(minX, minY);
         this.viewTransform.transform(origin, origin);
         // Uses simple scroll mode (0) for this jump so the view repaints in full instead of
         // copying old pixels, then switches back to blit mode (1).
         scrollPane.setScrollMode(0);
         scrollPane.setViewPosition(new Point((int)origin.getX(), (int)origin.getY()));
         scrollPane.setScrollMode(1);
      }
   }

   /**
    * Switching templates clears the highlight first, because highlightIndex refers to the old
    * element store, then rebuilds without keeping the view; passing the current template does
    * nothing.
    */
   public final void setTemplate(AbstractTemplate temp) {
      if (!assertionsDisabled && temp != null && temp.getDocument() != this.document) {
         throw new AssertionError();
      } else {
         if (temp != this.template) {
            this.setHighlighted(-1);
            this.template = temp;
            this.rebuild(false);
         }

      }
   }

   protected final void updateTransform() {
      this.viewTransform.setToIdentity();
      this.viewTransform.scale(this.zoom, this.zoom);
      // Scale then translate gives pixel = zoom × (model − viewMin). Example: zoom 2, viewMinX −10
      // and model x 5 give pixel x 30.
      this.viewTransform.translate(-this.viewMinX, -this.viewMinY);
   }

   /**
    * Inside a viewport, zooms about the horizontal center of the visible area by handing a resized
    * model rectangle to setViewRect. The vertical center is kept only in diagram view; otherwise
    * the top edge stays. Outside a viewport it sets zoom and rebuilds keeping the view. The new
    * zoom is stored on the template as "#zoom".
    */
   public final void setZoom(double zoom) {
      if (this.zoom != zoom) {
         if (this.getParent() instanceof JViewport) {
            JViewport scrollPane = (JViewport)this.getParent();
            Point origin = scrollPane.getViewPosition();
            Dimension viewport = scrollPane.getExtentSize();

            try {
               // Viewport position converted from pixels to model coordinates with the old
               // transform; a non-invertible transform, such as at zoom 0, ends here with an
               // IllegalStateException.
               this.viewTransform.inverseTransform(origin, origin);
            } catch (Exception e) {
               throw new IllegalStateException(e);
            }

            double x = origin.getX();
            double y = origin.getY();
            double visibleWidth = (double)viewport.width / this.zoom;
            double visibleHeight = (double)viewport.height / this.zoom;
            // Ratio of old to new zoom; setViewRect later recomputes zoom as viewport width /
            // (zoomFactor × visibleWidth), which equals the new zoom. Example: going from zoom 1
            // to 2 with 800 visible units gives factor 0.5, a 400-unit rectangle and x += 200.
            double zoomFactor = this.zoom / zoom;
            x += (visibleWidth - visibleWidth * zoomFactor) / (double)2.0F;
            if (ProcessTemplateEditor.useDiagramView) {
               y += (visibleHeight - visibleHeight * zoomFactor) / (double)2.0F;
            }

            this.setViewRect(x, y, x + zoomFactor * visibleWidth, y + zoomFactor * visibleHeight);
         } else {
            this.zoom = zoom;
            this.rebuild(true);
         }

         if (this.template != null) {
            this.template.setProperty("#zoom", zoom);
         }

      }
   }

   public final void setShowGrid(boolean grid) {
      // Writes through to the ViewOptions object passed in, so anything else holding it sees the
      // change.
      if (grid != this.viewOptions.showGrid) {
         this.viewOptions.showGrid = grid;
         this.repaint();
      }

   }

   /**
    * Records the kind as shown or hidden, then sets or clears bit 8 on every element of that kind,
    * which is the bit computeBounds counts, and rebuilds keeping the view. getTypeOf maps the type
    * number to a kind.
    */
   public final void setTypeEnabled(int type, boolean enabled) {
      if (this.typeEnabled[type] != enabled) {
         this.typeEnabled[type] = enabled;
         ElementStore store = this.elements;
         Enum kind = this.getTypeOf(type);
         boolean visible = enabled;
         Enum matchKind = kind;
         ElementStore target = store;

         for(int i = 0; i < target.count; ++i) {
            if (matchKind.equals(target.getType(i))) {
               target.setSelected(i, visible);
            }
         }

         this.rebuild(true);
         this.repaint();
      }

   }

   public abstract Enum<?> getTypeOf(int type);

   public final void setGridSpacing(int spacing) {
      // Unchanged values and values below GRIDMIN are ignored; a repaint is needed only while the
      // grid is shown.
      if (spacing != this.gridSpacing && spacing >= GRIDMIN) {
         this.gridSpacing = spacing;
         if (this.viewOptions.showGrid) {
            this.repaint();
         }
      }

   }

   /**
    * Rounds a down to a multiple of b, and ceilTo rounds up. Example: floorTo(37, 10) = 30 and
    * ceilTo(37, 10) = 40.
    */
   private static double floorTo(double a, double b) {
      return Math.floor(a / b) * b;
   }

   private static double ceilTo(double a, double b) {
      return Math.ceil(a / b) * b;
   }

   @Override
   public void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;
      GraphicsHints.apply(g2d);
      super.paintComponent(g);
      // The grid is skipped when its lines would be under 2 pixels apart. Example: spacing 10 at
      // zoom 0.15 gives 1.5 pixels, so no grid.
      if (this.viewOptions.showGrid && this.zoom * (double)this.gridSpacing >= (double)2.0F) {
         Rectangle rect = g2d.getClipBounds();
         // The clip is in pixels; with no clip, the element bounds are used instead.
         Rectangle2D bounds = rect != null ? rect.getBounds2D() : this.elements.computeBounds();
         Point2D minPoint = new Point2D.Double(bounds.getX(), bounds.getY());
         Point2D maxPoint = new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());

         try {
            this.viewTransform.inverseTransform(minPoint, minPoint);
            this.viewTransform.inverseTransform(maxPoint, maxPoint);
         } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e);
         }

         // The clip corners, now in model units, snap outward to grid multiples and map back to
         // pixels, so the dots line up with the model grid at any scroll position. Example:
         // spacing 10 at zoom 1.5 gives a 15-pixel step.
         minPoint.setLocation(floorTo(minPoint.getX(), (double)this.gridSpacing), floorTo(minPoint.getY(), (double)this.gridSpacing));
         maxPoint.setLocation(ceilTo(maxPoint.getX(), (double)this.gridSpacing), ceilTo(maxPoint.getY(), (double)this.gridSpacing));
         this.viewTransform.transform(minPoint, minPoint);
         this.viewTransform.transform(maxPoint, maxPoint);
         double step = (double)this.gridSpacing * this.zoom;
         g2d.setColor(this.gridColor);

         // grid lines are drawn as dots every 4 pixels
         for(double x = minPoint.getX(); x <= maxPoint.getX(); x += step) {
            // Columns left of the clip, produced by snapping outward, are skipped.
            if (!(x < bounds.getX())) {
               int column = (int)x;

               for(double y = minPoint.getY(); y <= maxPoint.getY(); y += (double)4.0F) {
                  g2d.drawLine(column, (int)y, column, (int)y);
               }
            }
         }

         for(double y = minPoint.getY(); y <= maxPoint.getY(); y += step) {
            if (!(y < bounds.getY())) {
               int row = (int)y;

               for(double x = minPoint.getX(); x < maxPoint.getX(); x += (double)4.0F) {
                  g2d.drawLine((int)x, row, (int)x, row);
               }
            }
         }
      }

      // From here the graphics work in model units, so the clip below is in model units too and
      // compares directly with element bounds.
      AffineTransform oldTransform = g2d.getTransform();
      g2d.transform(this.viewTransform);
      GraphicsHints.apply(g2d);
      if (this.elements != null) {
         // Sorted before walking sortOrder; keys are descending, so the lowest key is painted last
         // and ends up on top.
         this.elements.ensureSorted();
         Rectangle2D clip = g2d.getClipBounds();
         if (clip == null) {
            clip = this.elements.computeBounds();
         }

         double minX = clip.getX();
         double minY = clip.getY();
         double maxX = minX + clip.getWidth();
         double maxY = minY + clip.getHeight();
         double[] bounds = this.elements.bounds;

         for(int i = 0; i < this.elements.count; ++i) {
            int index = this.elements.sortOrder[i];
            int offset = index << 2;
            // Painted when any of the low four flag bits is set and the element's box overlaps the
            // clip; bounds hold minX, minY, maxX and maxY in four slots per element.
            if ((this.elements.getFlags(index) & 15) > 0 && maxX >= bounds[offset] && maxY >= bounds[offset + 1] && minX <= bounds[offset + 2] && minY <= bounds[offset + 3]) {
               this.paintElement(index, g2d);
            }
         }
      }

      // Restored before drawing the selection, which is in pixel coordinates.
      g2d.setTransform(oldTransform);
      if (this.selectionArea != null) {
         g2d.setColor(AREA_SELECT_COL);
         g2d.draw(this.selectionArea);
         if (Main.antialias) {
            g2d.setPaint(this.selectionFillColor);
            g2d.fill(this.selectionArea);
         }
      }

   }

   protected abstract void paintElement(int index, Graphics2D g2d);

   public final void scrollToVisible(double x, double y) {
      Point2D min = new Point2D.Double(x, y);
      // Both corners are the same point, so this scrolls to a zero-size rectangle at the mapped
      // point.
      Point2D max = new Point2D.Double(x + (double)0.0F, y + (double)0.0F);
      this.viewTransform.transform(min, min);
      this.viewTransform.transform(max, max);
      this.scrollRectToVisible(new Rectangle((int)Math.floor(min.getX()), (int)Math.floor(min.getY()), (int)Math.ceil(max.getX() - min.getX()), (int)Math.ceil(max.getY() - min.getY())));
   }

   private void repaintRegion(double x, double y, double width, double height) {
      Point2D topLeft = new Point2D.Double(x, y);
      Point2D bottomRight = new Point2D.Double(x + width, y + height);
      this.viewTransform.transform(topLeft, topLeft);
      this.viewTransform.transform(bottomRight, bottomRight);
      // Width and height are measured from the floored corner and rounded up, so partly covered
      // pixels are included. Example: x from 10.4 to 20.2 repaints from 10 with width 11.
      this.repaint((int)Math.floor(topLeft.getX()), (int)Math.floor(topLeft.getY()), (int)Math.ceil(bottomRight.getX() - Math.floor(topLeft.getX())), (int)Math.ceil(bottomRight.getY() - Math.floor(topLeft.getY())));
   }

   public final void repaintElement(int index) {
      if (!assertionsDisabled && index >= this.elements.count) {
         throw new AssertionError();
      } else {
         double[] bounds = this.elements.bounds;
         int i = index << 2;
         // Converts the stored min/max pair to origin plus size.
         this.repaintRegion(bounds[i], bounds[i + 1], bounds[i + 2] - bounds[i], bounds[i + 3] - bounds[i + 1]);
      }
   }

   public final int findElementAt(double x, double y) {
      this.elements.ensureSorted();
      double[] bounds = this.elements.bounds;

      // Walks the paint order backwards, so the topmost painted element is tested first. Hidden
      // kinds are skipped, and the handler's hitLabel decides once the box test passes.
      for(int i = this.elements.count - 1; i >= 0; --i) {
         int index = this.elements.sortOrder[i];
         int offset = index << 2;
         Enum type = this.elements.getType(index);
         if (this.typeEnabled[type.ordinal()] && x >= bounds[offset] && y >= bounds[offset + 1] && x <= bounds[offset + 2] && y <= bounds[offset + 3] && this.elementHandlers.get(type).hitLabel(this.elements, index, x, y)) {
            return index;
         }
      }

      return -1;
   }

   public final int findElementOfType(double x, double y, Enum<?> type) {
      this.elements.ensureSorted();
      double[] bounds = this.elements.bounds;

      for(int i = this.elements.count - 1; i >= 0; --i) {
         int index = this.elements.sortOrder[i];
         int offset = index << 2;
         // Unlike findElementAt, this ignores typeEnabled and widens each box by 3 model units on
         // every side before the handler's test.
         if (this.elements.getType(index) == type && x >= bounds[offset] - (double)3.0F && y >= bounds[offset + 1] - (double)3.0F && x <= bounds[offset + 2] + (double)3.0F && y <= bounds[offset + 3] + (double)3.0F && this.elementHandlers.get(type).hitLabel(this.elements, index, x, y)) {
            return index;
         }
      }

      return -1;
   }

   public final int findElementOfEither(double x, double y, Enum<?> type1, Enum<?> type2) {
      int elementIndex;
      // type1 wins when both kinds are hit.
      if ((elementIndex = this.findElementOfType(x, y, type1)) != -1) {
         return elementIndex;
      } else {
         return this.findElementOfType(x, y, type2);
      }
   }

   public final int findElementOfTypes(double x, double y, LscElementKind type1, LscElementKind type2, LscElementKind type3) {
      // The first two searches always both run; type1 takes priority over type2, and type3 is
      // searched only when neither of them hits.
      int otherIndex = this.findElementOfType(x, y, type1);
      int index = this.findElementOfType(x, y, type2);
      if (otherIndex != -1) {
         return otherIndex;
      } else {
         return index != -1 ? index : this.findElementOfType(x, y, type3);
      }
   }

   public final int indexOf(Object obj, Enum<?> type) {
      return this.elements.indexOf(obj, type);
   }

   public final int indexOfKinds(Object obj, ElementKind type1, ElementKind type2) {
      int elementIndex;
      // type1 is looked up first, and type2 only when type1 is absent.
      if ((elementIndex = this.elements.indexOf(obj, type1)) != -1) {
         return elementIndex;
      } else {
         return this.elements.indexOf(obj, type2);
      }
   }

   public final Object getElementObject(int index) {
      return this.elements.objects[index];
   }

   public Enum<?> getElementType(int index) {
      return this.elements.getType(index);
   }

   public final boolean isSelected(int index) {
      // Here bit 4 marks selection; ElementStore.setSelected works on bit 8 instead.
      return this.elements.hasFlag(index, 4);
   }

   public final void setSelected(int index, boolean enabled) {
      // Repaints only this element's box, and only when the bit actually changes.
      if (this.elements.hasFlag(index, 4) != enabled) {
         this.elements.setFlagBits(index, enabled, 4);
         this.repaintElement(index);
      }

   }

   public final void setHighlighted(int index) {
      if (this.highlightIndex != index) {
         // The old highlight is cleared through its own kind's handler before the new one is set.
         if (this.highlightIndex >= 0) {
            this.elementHandlers.get(this.elements.getType(this.highlightIndex)).setLabelHighlight(this.elements, this.highlightIndex, false);
         }

         this.highlightIndex = index;
         if (this.highlightIndex >= 0) {
            this.elementHandlers.get(this.elements.getType(this.highlightIndex)).setLabelHighlight(this.elements, this.highlightIndex, true);
         }
      }

   }

   public final LabelPainter getHandler(LscElementKind kind) {
      return (LabelPainter)this.elementHandlers.get(kind);
   }

   @Override
   public void print(Graphics g) {
      // Prints by painting the component's own content only.
      this.paintComponent(g);
   }

   public final void exportTemplate(File fileName, ViewOptions viewOptions, Translator translator) {
      // The title and default file name come from the template's "name" property. The page size is
      // the element bounds rounded up, in model units regardless of zoom. Example: bounds of 120.3
      // by 80 give a 121 by 80 page.
      EncapsulatedWriter task = new TemplateExportTask(this, fileName, viewOptions, translator);
      String name = (String)this.template.getProperty("name").getValue();
      task.setTitle(name);
      Rectangle2D bounds = this.elements.computeBounds();
      Dimension size = new Dimension((int)Math.ceil(bounds.getWidth()), (int)Math.ceil(bounds.getHeight()));
      EncapsulatedWriter.setPageSize(task.exportOptions, size);
      task.setDefaultPath((new File(Main.getExportDir(), name)).getAbsolutePath());
      // The progress message is the localized "m_exportingTemplate" text with the name filled in.
      task.start(this, MessageFormat.format(Main.LOCALE.getString("m_exportingTemplate"), name), name);
   }
}
