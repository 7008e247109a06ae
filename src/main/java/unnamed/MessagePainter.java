/*
 * Draws LSC messages as horizontal arrows and keeps their bounds, hit areas and labels in step
 * with the model. getMessageEndpoints gives the two X values, using the message's own X for a
 * missing source or target. paintLabel, hitLabel and onInserted all use the same endpoints and
 * arrow sizes, so drawing, picking and bounds agree. MessageEventListener and
 * MessageSourceListener feed model changes back through insert, remove, update and updateLabel.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public final class MessagePainter
        extends ElementRenderer {
    private double arrowHeight = 3.0;
    private double arrowWidth = 6.0;
    private int endpointRadius = 4;
    /**
     * Kind passed to setFlag when a message is highlighted; exportToStream and renderToImage pass
     * MESSAGELABEL.
     */
    private LscElementKind type2;
    private MessageEventListener messageListener = new MessageEventListener(this);
    private MessageSourceListener instanceListener = new MessageSourceListener(this);

    /**
     * One path reused by every paint and reset before each arrowhead.
     */
    private GeneralPath arrowPath = new GeneralPath();

    protected final void updateLabel( Element message ) {
        ElementStore set;
        // Does nothing when the message has no store or no label entry; otherwise it repaints the
        // old label area, recomputes the bounds through the label painter's onInserted, and
        // repaints the new area.
        if( (set = this.getStateSet(message)) != null ) {
            int index = set.indexOf(message, LscElementKind.MESSAGELABEL);
            if( index >= 0 ) {
                this.editor.scheduleBoundsUpdate();
                this.editor.repaintElement(index);
                ((MessageLabelPainter) this.editor.getHandler(LscElementKind.MESSAGELABEL)).onInserted(set, message, index);
                this.editor.repaintElement(index);
            }
        }
    }

    public MessagePainter( LscElementKind eType ) {
        super(8);
        this.type2 = eType;
    }

    @Override
    public final void attachTemplate( AbstractTemplate template ) {
        // Every Message in the template is inserted through MessageAddVisitor;
        // MessageRefreshVisitor in detachTemplate updates each one instead.
        template.acceptSafe(new MessageAddVisitor(this));
    }

    @Override
    public final void detachTemplate( AbstractTemplate template ) {
        template.acceptSafe(new MessageRefreshVisitor(this));
    }

    @Override
    public final void addListeners( Element message ) {
        // Listens to the message and its x and y, and to the x of the element under #instance, so
        // moving that instance line refreshes the messages ending on it; removeListeners must
        // mirror this.
        Element messageProp = (Element) message.getPropertyValue("#message");
        messageProp.addListener(this.messageListener);
        messageProp.getProperty("y").addListener(this.messageListener);
        messageProp.getProperty("x").addListener(this.messageListener);
        ((Element) message.getPropertyValue("#instance")).getProperty("x").addListener(this.instanceListener);
    }

    @Override
    public final void removeListeners( Element message ) {
        Element messageProp = (Element) message.getPropertyValue("#message");
        messageProp.removeListener(this.messageListener);
        messageProp.getProperty("y").removeListener(this.messageListener);
        messageProp.getProperty("x").removeListener(this.messageListener);
        ((Element) message.getPropertyValue("#instance")).getProperty("x").removeListener(this.instanceListener);
    }

    @Override
    public final void paintLabel( ElementStore set, int i, Graphics2D g2d ) {
        // The colour follows a fixed priority: flag 4 (selected), then flag 2, then flag 1, then a
        // nonzero level, then a nonzero weight, and only then the state colour from the message's
        // color property.
        Message message = (Message) set.objects[i];

        // Determine drawing colour
        if( set.hasFlag(i, 4) )
            g2d.setColor(SELECTED_COL);
        else if( (set.hasFlag(i, 2)) )
            g2d.setColor(MOUSE_OVER_REL_COL);
        else if( set.hasFlag(i, 1) )
            g2d.setColor(EMPH_COL);
        else if( set.getLevel(i) != 0 )
            g2d.setColor(PART_COV_COL);
        else if( set.getWeight(i) != 0 )
            g2d.setColor(TRACE_COV_COL);
        else
            g2d.setColor(this.getStateColor(set, i, (Color) message.getPropertyValue("color")));

        // paints the message arrow

        Message l = message;
        Graphics2D g = g2d;
        MessagePainter a = this;
        int[] pnts = a.getMessageEndpoints(l);
        int x1 = pnts[0];
        int x2 = pnts[1];
        int yy = a.getY2(l);

        // An open circle marks the free end: at x2 when the target is missing, at x1 when the
        // source is missing.
        if( l.getTarget() == null )
            g.drawOval(x2 - a.endpointRadius, yy - a.endpointRadius, 2 * a.endpointRadius, 2 * a.endpointRadius);
        else if( l.getSource() == null )
            g.drawOval(x1 - a.endpointRadius, yy - a.endpointRadius, 2 * a.endpointRadius, 2 * a.endpointRadius);

        // A small filled dot always marks the source end x1.
        g.fillOval(x1 - 2, yy - 2, 4, 4);
        g.drawLine(x1, yy, x2, yy);

        Graphics2D g2 = g;
        int yy2 = yy;
        int x22 = x2;
        int x12 = x1;

        a.arrowPath.reset();

        // The arrowhead points toward x2. Example: x1=50, x2=150 give x=144, so the lines run from
        // (144, yy-3) to (150, yy) to (144, yy+3); with x1 > x2 the offset flips sign.
        double xDalta = a.arrowWidth;
        if( x12 > x22 )
            xDalta = -xDalta;
        double x = x22 - xDalta;
        a.arrowPath.moveTo((float) x, (float) (yy2 - a.arrowHeight));
        a.arrowPath.lineTo(x22, yy2);
        a.arrowPath.lineTo((float) x, (float) (yy2 + a.arrowHeight));
        g2.draw(a.arrowPath);
    }

    @Override
    public final boolean hitLabel( ElementStore set, int i, double x, double y ) {
        Message w = (Message) set.objects[i];
        int[] ends = this.getMessageEndpoints(w);
        int x1 = ends[0];
        int x2 = ends[1];
        int yy = this.getY2(w);

        // Distances are squared, so a click within 3 units of the shaft or either arrowhead stroke
        // is a hit.
        double maxSlop2 = 9;
        double slop2 = Line2D.ptSegDistSq(x1, yy, x2, yy, x, y);
        if( slop2 <= maxSlop2 )
            return true;

        // Rebuilds the same arrowhead points as paintLabel.
        double arrowXM = x1 > x2 ? x2 + this.arrowWidth : x2 - this.arrowWidth;
        double arrowX1 = x2;
        double slopA = Line2D.ptSegDistSq(arrowXM, yy -
                this.arrowHeight, arrowX1, yy, x, y);
        if( slopA <= maxSlop2 )
            return true;

        double slopB = Line2D.ptSegDistSq(arrowXM, yy +
                this.arrowHeight, arrowX1, yy, x, y);
        if( slopB <= maxSlop2 )
            return true;

        return false;
    }

    @Override
    public final void setLabelHighlight( ElementStore set, int i, boolean b ) {
        Message m = (Message) set.objects[i];
        // Sets the highlight on the message's local message property under type2 and sets flag bit
        // 1, the colour paintLabel reads for emphasis.
        this.setFlag(this.type2, m.getLocalProperty("message"), b);
        set.setFlagBits(i, b, 1);
        this.editor.repaintElement(i);
    }

    @Override
    public final void onInserted( ElementStore set, Element e, int i ) {
        int[] ends = this.getMessageEndpoints((Message) e);
        int x1 = ends[0];
        int x2 = ends[1];
        int yy = this.getY2(e);
        int minX = x1 > x2 ? x2 : x1;
        int maxX = x1 > x2 ? x1 : x2;

        // The box is padded by arrowWidth+1 horizontally and arrowHeight+4 vertically. Example:
        // x1=150, x2=50, yy=100 give bounds 43, 93, 157, 107.
        set.setBounds(i,
                minX - this.arrowWidth - 1,
                yy - this.arrowHeight - 4,
                maxX + this.arrowWidth + 1,
                yy + this.arrowHeight + 4);
    }

    private int[] getMessageEndpoints( Message message ) {
        int x1, x2;

        InstanceLine target = message.getTarget();
        InstanceLine source = message.getSource();

        // With no target the arrow runs from the source to the message's own X; with no source it
        // runs from the message's X to the target.
        if( target == null ) {
            x1 = this.getX2(source);
            x2 = this.getX2(message);
        } else if( source == null ) {
            x1 = this.getX2(message);
            x2 = this.getX2(target);
        } else {
            x1 = this.getX2(source);
            x2 = this.getX2(target);
        }

        return new int[]{x1, x2};
    }

}
