/*
 * Swing canvas that lays out and paints an LSC template, handing each element kind to the
 * LabelPainter mapped to it. setDocument attaches those painters to a document and detaches them
 * from the previous one, and rebuild recomputes the view bounds from the template. The element
 * store is an ElementTypeList, whose flag bits give each entry's LscElementKind, which
 * paintElement and the scanning helpers read through getElementType2. The static exportToStream
 * and renderToImage run the same view offscreen in a fixed order: build painters, set zoom,
 * document and template, read the preferred size, print, then clear the document.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscConstants;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Simregion;
import com.talvitec.model.core2.lsc.Update;
import com.talvitec.model.core2.lsc.ViewWorkAround;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JViewport;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;

public class LscView
        extends EditorCanvas
        implements LscConstants, ViewWorkAround {

    /**
     * typeEnabled is indexed by LscElementKind ordinal in paintElement but sized by the handler
     * count, so it assumes one handler per type, with ordinals below that count.
     */
    public LscView( Map<LscElementKind, LabelPainter> map, ViewOptions op ) {
        super(op);

        // The handler map is copied into a new HashMap, so later changes to the caller's map do
        // not reach the view.
        this.elementHandlers = new HashMap(map);
        this.typeEnabled = new boolean[this.elementHandlers.size()];
        for( int i = 0; i < this.typeEnabled.length; ++i )
            this.typeEnabled[i] = true;
        // Starts with a fresh ElementTypeList; rebuild(false) replaces it again.
        this.elements = new ElementTypeList();
    }

    @Override
    public final void setDocument( Document d ) {
        // Passing the current document again does nothing, not even a repaint; otherwise every
        // painter is detached from the old document before any is attached to the new one.
        if( d != this.document ) {
            if( this.document != null ) {
                Iterator it = this.elementHandlers.values().iterator();
                while( it.hasNext() ) {
                    LabelPainter renderer = (LabelPainter) it.next();
                    renderer.detachDocument(this.document);
                }
            }
            this.document = d;
            // The template is cleared on every document change, so callers set it after the
            // document, as exportToStream and renderToImage do.
            this.template = null;


            if( this.document != null ) {
                Iterator it = this.elementHandlers.entrySet().iterator();
                while( it.hasNext() ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    LabelPainter renderer = (LabelPainter) entry.getValue();
                    // Each painter is told its kind by its map key, so the painter knows which
                    // store entries it owns.
                    renderer.attachElement(
                            this, (LscElementKind) LscElementKind.class.cast(entry.getKey()), this.document);
                }
            }
            repaint();
        }
    }

    /**
     * Two passes: a 10x10 vector context writing to a NullOutputStream lets the view lay out the
     * template and report its preferred size, then a second context of exactly that size writes to
     * out. d is the zoom, ao may be null, and the returned Dimension is the exported size.
     */
    public static Dimension exportToStream( LscTemplate temp, OutputStream out, VectorGraphicsFactoryInterface factory, UserProperties ao, double d ) {

        java.util.Map map = new HashMap();
        map.put(LscElementKind.INSTANCE, new InstanceLinePainter());
        map.put(LscElementKind.MESSAGE, new MessagePainter(LscElementKind.MESSAGELABEL));
        map.put(LscElementKind.MESSAGELABEL, new MessageLabelPainter(Main.displayOptions));
        map.put(LscElementKind.UPDATE, new UpdateRenderer());
        map.put(LscElementKind.CONDITION, new ConditionRenderer());
        map.put(LscElementKind.PRECHART, new PrechartRenderer());

        VectorGraphics dummy = factory.create(new NullOutputStream(), new Dimension(10, 10));
        LscView editor = new VectorExportView(map, Main.displayOptions, dummy);
        // startExport and endExport bracket the layout pass, so the scratch context is open while
        // the zoom, document and template are set.
        dummy.startExport();
        editor.setVisible(true);
        editor.setZoom(d);
        editor.setDocument(temp.getDocument());
        editor.setTemplate(temp);
        dummy.endExport();


        Dimension size = editor.getPreferredSize();


        VectorGraphics graphics = factory.create(out, size);
        if( ao != null ) {
            // The encapsulated key makes a header be written with the final size before the
            // properties are handed to the real context.
            if( ao.containsKey("Talvitec.Encapsulated") )
                EncapsulatedWriter.writeHeader(ao, size);
            graphics.setProperties(ao);
        }
        graphics.startExport();
        editor.print(graphics);
        graphics.endExport();
        // Clearing the document detaches every painter from the exported model.
        editor.setDocument(null);


        return size;
    }

    @Override
    public final void rebuild( boolean keepWidget ) {
        // rebuild(false) starts from an empty store, while rebuild(true) keeps the store and
        // passes the flag on to recalculateBounds.
        if( !keepWidget )
            this.elements = new ElementTypeList();
        if( this.template != null ) {
            recalculateBounds(keepWidget);
            // Only inside a scroll pane is the top margin fixed at -20 and a view narrower than
            // the visible width widened leftward by half the shortfall. Example: extent 800 at
            // zoom 2 gives minW 400, so a 300-unit span lowers viewMinX by 50.
            if( this.getParent() instanceof JViewport ) {
                JViewport vp = (JViewport) this.getParent();
                Dimension extent = vp.getExtentSize();
                double minW = (double) extent.width / this.zoom;
                this.viewMinY = -20;
                if( minW > this.viewMaxX - this.viewMinX )
                    this.viewMinX -= (minW - this.viewMaxX + this.viewMinX) / 2;
            }

        } else {
            // With no template the view spans a 1x1 unit square at the origin.
            this.viewMinX = this.viewMinY = 0;
            this.viewMaxX = this.viewMaxY = 1;
        }
        // revalidate lets a parent layout see the new preferred size before the transform is
        // updated and the canvas repainted.
        this.revalidate();
        updateTransform();
        repaint();
    }

    /**
     * Raster counterpart of exportToStream with the same painters. Layout runs against the
     * graphics of a 10x10 indexed image, then the view is printed once into a premultiplied ARGB
     * image sized to the preferred size, with fractions truncated. A zero width or height makes
     * the BufferedImage constructor throw.
     */
    public static Image renderToImage( LscTemplate temp, double zoom ) {

        java.util.Map map = new HashMap();
        map.put(LscElementKind.INSTANCE, new InstanceLinePainter());
        map.put(LscElementKind.MESSAGE, new MessagePainter(LscElementKind.MESSAGELABEL));
        map.put(LscElementKind.MESSAGELABEL, new MessageLabelPainter(Main.displayOptions));
        map.put(LscElementKind.UPDATE, new UpdateRenderer());
        map.put(LscElementKind.CONDITION, new ConditionRenderer());
        map.put(LscElementKind.PRECHART, new PrechartRenderer());

        Graphics graphics = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_INDEXED).getGraphics();
        LscView editor = new ImageExportView(map, Main.displayOptions, graphics);
        editor.setVisible(true);
        editor.setZoom(zoom);
        editor.setDocument(temp.getDocument());
        editor.setTemplate(temp);
        Dimension size = editor.getPreferredSize();
        BufferedImage image = new BufferedImage((int) size.getWidth(), (int) size.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

        editor.print(image.getGraphics());
        // Detaches the painters, as in exportToStream.
        editor.setDocument(null);

        return image;
    }

    public final LscElementKind getElementType2( int i ) {
        // The kind comes from the entry's flags (bits 16 and up) through ElementTypeList.getType.
        return (LscElementKind) LscElementKind.class.cast(this.elements.getType(i));
    }

    @Override
    public Enum getElementType( int i ) {
        return this.getElementType2(i);
    }

    @Override
    public final Enum<?> getTypeOf( int i ) {
        // Here i is a kind ordinal, not a store index. A fresh copy of the values is indexed on
        // each call, and an ordinal out of range throws ArrayIndexOutOfBoundsException.
        return (Enum<?>) LscElementKind.copyValues()[i];
    }

    @Override
    public final void paintElement( int i, Graphics2D g ) {
        LscElementKind type = getElementType2(i);
        // Entries of a disabled kind are skipped entirely; otherwise the kind's own painter draws
        // entry i from the shared store.
        if( this.typeEnabled[type.ordinal()] )
            ((LabelPainter) this.elementHandlers.get(type)).paintLabel(this.elements, i, g);
    }


    /**
     * Returns the larger of i and the greatest non-instance-line Y plus 20, or i unchanged when
     * every entry is an instance line. Example: i=100 with Ys 50 and 130 gives 150, while i=200
     * stays 200. maxY starts at 0, so negative Ys never raise it.
     */
    public int getInstanceLength( int i ) {
        int length = i;
        int count = 0;
        int maxY = 0;
        for( int j = 0, n = this.elements.count; j < n; ++j ) {
            Element e = (Element) this.getElementObject(j);
            if( !(e instanceof InstanceLine) ) {
                ++count;
                int h = e.getY();
                if( h > maxY )
                    maxY = h;
            }

        }
        if( count != 0 ) {
            int length2 = maxY + 20;
            if( i < length2 )
                length = length2;
        }

        return length;
    }


    /**
     * Each populate method hands template t to the matching kind's painter through detachTemplate;
     * nothing is read or returned here.
     */
    public void populateInstance( AbstractTemplate t ) {
        this.getHandler(LscElementKind.INSTANCE).detachTemplate(t);
    }

    public void populatePrechart( AbstractTemplate t ) {
        this.getHandler(LscElementKind.PRECHART).detachTemplate(t);
    }

    public void populateCondition( AbstractTemplate t ) {
        this.getHandler(LscElementKind.CONDITION).detachTemplate(t);
    }

    /**
     * Index of the first prechart entry in store order, or -1 when there is none; addInstanceLine
     * and removeInstanceLine take that -1 and then do nothing.
     */
    public int getPrechartIndex() {
        for( int i = 0, n = this.elements.count; i < n; ++i )
            if( this.getElementType2(i) == LscElementKind.PRECHART )
                return i;
        return -1;
    }

    /**
     * Same scan as getPrechartIndex, but returns the entry's model object, or null.
     */
    public Prechart getPrechart() {
        for( int i = 0, n = this.elements.count; i < n; ++i ) {
            if( this.getElementType2(i) == LscElementKind.PRECHART )
                return (Prechart) this.getElementObject(i);
        }
        return null;
    }

    public void addInstanceLine( int index, InstanceLine a ) {
        // index must point at a prechart entry, such as one from getPrechartIndex. After the line
        // is added, the prechart painter is given the line's template.
        if( index >= 0 ) {
            ((Prechart) this.getElementObject(index)).add(a);
            this.getHandler(LscElementKind.PRECHART).detachTemplate(a.getTemplate());
        }
    }

    public void removeInstanceLine( int index, InstanceLine a ) {
        if( index >= 0 ) {
            ((Prechart) this.getElementObject(index)).remove(a);
            this.getHandler(LscElementKind.PRECHART).detachTemplate(a.getTemplate());
        }
    }

    /**
     * Collects every condition whose anchors include n, in store order; with no match the list is
     * empty, not null.
     */
    public ArrayList<Condition> getConditionsOf( Node n ) {
        ArrayList list = new ArrayList();
        for( int i = 0, count = this.elements.count; i < count; ++i )
            if( this.getElementType2(i) == LscElementKind.CONDITION && ((Condition) this.getElementObject(i)).getAnchors().contains(n) )
                list.add((Condition) this.getElementObject(i));
        return list;
    }

    /**
     * Returns the first update whose anchoredToCondition field is n by identity, or null.
     */
    public Update getUpdateOf( Node n ) {
        for( int i = 0, count = this.elements.count; i < count; ++i )
            if( this.getElementType2(i) == LscElementKind.UPDATE && ((Update) this.getElementObject(i)).anchoredToCondition == n )
                return (Update) this.getElementObject(i);
        return null;
    }

    /**
     * Finds the first update anchored to condition c and instance line il, both compared by
     * identity. It calls remove() on that update and still returns it; null if none matches.
     */
    public Update getAnchoredToConditionUpdate( Condition c, InstanceLine il ) {
        for( int i = 0, count = this.elements.count; i < count; ++i )
            if( this.getElementType2(i).equals(LscElementKind.UPDATE) && ((Update) this.getElementObject(i)).getAnchoredToCondition() == c && ((Update) this.getElementObject(i)).getAnchor() == il ) {
                ((Update) this.getElementObject(i)).remove();
                return (Update) this.getElementObject(i);
            }
        return null;
    }

    /**
     * Only the first update anchored to c gets il as its anchor; with no match nothing changes.
     */
    public void setAnchorToUpdate( InstanceLine il, Condition c ) {
        for( int i = 0, count = this.elements.count; i < count; ++i )
            if( this.getElementType2(i).equals(LscElementKind.UPDATE) && ((Update) this.getElementObject(i)).getAnchoredToCondition() == c ) {
                ((Update) this.getElementObject(i)).setAnchor(il);
                return;
            }
    }

    /**
     * Makes one point per instance-line entry, at that line's X. Every point shares one Y: the
     * greatest simregion Y in l, at least 0, plus 40. Example: simregion Ys 10 and 70 give Y 110,
     * and an empty l gives 40.
     */
    public ArrayList<Point> getMaxSimregions( ArrayList<Simregion> l ) {
        ArrayList maxPoints = new ArrayList();
        for( int i = 0, count = this.elements.count; i < count; ++i )
            if( this.getElementObject(i) instanceof InstanceLine ) {
                int xVal = ((InstanceLine) this.getElementObject(i)).getX();
                int tmpV = 0;
                Iterator it = l.iterator();
                while( it.hasNext() ) {
                    Simregion sr = (Simregion) it.next();
                    if( sr.getY() > tmpV )
                        tmpV = sr.getY();
                }
                Point p = new Point(xVal, tmpV + 40);
                maxPoints.add(p);
            }
        return maxPoints;
    }

}
