/*
 * Base renderer for labelled nodes anchored to instance lines. It paints a filled shape behind
 * multi-line label text, underlines in red the character ranges listed in the label's errors,
 * draws a handle circle at each anchor, and computes hit tests and bounds from the same geometry.
 * Width is the larger of the widest text line plus padding and the anchor span plus padding, and
 * the label sits just below the anchor line. Subclasses supply the shape, the node height and the
 * keys that locate the node and its error property. addListeners and removeListeners register and
 * unregister the same three listeners along the same lookup paths, so they are meant to be called
 * in pairs.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public abstract class ErrorLabelRenderer extends ElementRenderer{

	/**
	 * Shared by every node; it forwards insertions, removals, anchor changes and property changes
	 * back to this renderer.
	 */
	private NodeChangeListener changeListener=new NodeChangeListener(this);
	/**
	 * Name of the property on the node whose #errors sub-property is watched; subclasses set it in
	 * their constructor.
	 */
	protected String typeName;
    /**
     * Key under which an element holds its LscNode; must be set before any listener or lookup
     * call.
     */
    protected String nodeKey;
	protected EventListener instanceListener;
    protected EventListener errorListener;
    
	private int hr=4;//Handle radius.
    
	private LscNode getNode(Element e) {
		return (LscNode) e.getPropertyValue(nodeKey);
	}

	protected abstract Shape createShape(int x,int y,int w,int h);
	
	public ErrorLabelRenderer(int classid) {
		super(classid);
	}

	@Override
	public void addListeners(Element element) {
		Property errors;
		Element instance;
		LscNode node = getNode(element);
		
		node.addListener(changeListener);
		node.getProperty("y").addListener(changeListener);
		node.getProperty("x").addListener(changeListener);
		node.getLabel().addListener(changeListener);

		// The element's instance is read from "#instance"; its x property feeds the subclass's
		// instance listener so instance moves reach the renderer.
		instance=(Element) element.getPropertyValue("#instance");
		instance.getProperty("x").addListener(instanceListener);
		
		// The error property is found through nodeKey and then typeName, the same chain
		// removeListeners uses to unregister it.
		errors=((Element) element.getPropertyValue(nodeKey)).getProperty(typeName).getProperty("#errors");
		errors.addListener(errorListener);
	}

	@Override
	public void removeListeners(Element element) {
		Property errors;
		Element instance;
		LscNode node = getNode(element);
		
		node.removeListener(changeListener);
		node.getProperty("y").removeListener(changeListener);
		node.getProperty("x").removeListener(changeListener);
		node.getLabel().removeListener(changeListener);

		instance=(Element) element.getPropertyValue("#instance");
		instance.getProperty("x").removeListener(instanceListener);
		
		errors=((Element) element.getPropertyValue(nodeKey)).getProperty(typeName).getProperty("#errors");
		errors.removeListener(errorListener);
	}

	/**
	 * Default false, so handle circles are drawn; a subclass can return true to suppress them.
	 */
	protected boolean hasNoAnchorMarkers(Element element){
		return false;
	}
	
	@Override
	public final void paintLabel(ElementStore objects,int idx,Graphics2D g){
		Font f;
		Color c;
		AttributedString as;
		Property label;
		AnchoredNode node = (AnchoredNode) objects.objects[idx];
		
		label = (Property) node.getLabel();
		List<Object> errors = (List<Object>) label.getPropertyValue("#errors");
		String str = (String) label.getValue();
		f = (Font) label.getPropertyValue("font");
		// Flag 4 (selected) wins over flag 1 (emphasis, set by setLabelHighlight), which wins over
		// the state colour.
		if (objects.hasFlag(idx,4)) c = SELECTED_COL;
		else if (objects.hasFlag(idx,1)) c = EMPH_COL;
		else c = getStateColor(objects,idx,getNodeColor(node));

		FontMetrics fm = super.editor.getGraphics().getFontMetrics(f);
		int fh=fm.getAscent();
		// end starts at the first newline; the plain-text branch below relies on it.
		int start=0, end=str.indexOf('\n');

		// Zero when the label has no #errors list, which selects the plain branch.
		int erridx = errors == null? 0 : errors.size();
		int y=getY2(node);
		ArrayList<InstanceLine> anchors=node.getAnchors();
		int x=getCenterX(anchors, node);
		int h=getTextHeight(node);

//	    Draw handle
        g.setColor(c);
        if(!hasNoAnchorMarkers(node)){                
	        for(InstanceLine n : anchors)
	        	g.drawOval((n==null?getX2(node):getX2(n))-hr, y-hr,2*hr,2*hr);
        }
        
// 	    Draw underlined text with error
		int swidth=Math.max((int) (Math.max(30, getMaxTextWidth(node))+10), getAnchorSpan(anchors, node)+20);
		// Two-pixel gap under the anchor line; getCenterPoint adds the same 2.
		y+=2;
		g.setColor(LscNode.lighter(c,0.9f));
		g.fill(createShape(x-swidth/2,y,swidth,h));
		// The text block is centred on x using at least 30 px of width, so short labels start 15
		// px left of centre.
		int xx=x-Math.max(30, getMaxTextWidth(node))/2;
		int yy=y;
		if(erridx > 0 && str.length() > 0){
			as = new AttributedString(str);
			as.addAttribute(TextAttribute.FOREGROUND, c);
			as.addAttribute(TextAttribute.FONT, f);
	
	        for (Object eObj : errors) {
	        	LocatedException error = (LocatedException) eObj;
	    		// line and column are used as start and end character offsets into the whole
	    		// label; on a 10-character label, (12,15) is clamped to 0..10 and underlines
	    		// everything.
	    		start = error.line;
				end = error.column;
				if(start>=str.length() || start>=end){start=0;System.err.println("Warning: Adjust position of error message");}
				if(end>str.length()){end=str.length();System.err.println("Warning: Adjust position of error message");}
				// A range that is still empty after clamping is skipped.
				if(start>=end) continue;
				as.addAttribute(TextAttribute.FOREGROUND, Color.red, start, end);
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, start, end);
			}
	        start=0;
	        end=str.indexOf('\n',start);
	        // Lines are split at newlines; each baseline is one ascent below the last, and an
	        // empty line only advances the baseline.
	        while(end>=0){
				if(end>start) g.drawString(as.getIterator(null, start, end), xx, yy += fh);
				else yy+=fh;
				start=end+1;
				end=str.indexOf('\n',start);
			}
			// Text after the last newline; a trailing newline leaves nothing more to draw.
			if(str.length()>start) g.drawString(as.getIterator(null, start, str.length()), xx, yy += fh);
		}else{
			g.setFont(f);
	        g.setColor(c);
	        // Unstyled path; when there is no newline, the loop is skipped and the whole string is
	        // drawn once.
	        while(end>=0){ 
	            g.drawString(str.substring(start, end),xx,yy += fh);
	            start=end+1;
	            end=str.indexOf('\n', start);
	        }
	        g.drawString((start>0? str.substring(start):str),xx,yy += fh);
		}

// 	    Draw label outline
		g.setColor(c);
		// The outline is drawn last, so it sits over the fill and the text.
		g.draw(createShape(x-swidth/2,y,swidth,h));
	}
	
	/**
	 * @return the widest text value
	 */
	private int getMaxTextWidth(AnchoredNode node){
		// Width in pixels of the widest line, rounded up; split drops trailing empty lines.
		String[] text=node.getLabelValue().split("\n");
		int width=0;
		Font f = (Font) node.getLabel().getPropertyValue("font");
		FontMetrics fm = super.editor.getGraphics().getFontMetrics(f);
		for(String s : text){
			width=Math.max(width,
					(int) Math.ceil(fm.getStringBounds(s,super.editor.getGraphics())
										   .getWidth()));
		}
		return width;
	}
	
	/**
	 * @return the full height of the text value
	 */
	protected final int getTextHeight(AnchoredNode node){
		// Height is line count times ascent plus 5: two lines at ascent 12 give 29. An empty label
		// still counts as one line.
		int i=node.getLabelValue().split("\n").length;
		Font f = (Font) node.getLabel().getPropertyValue("font");
		return i*super.editor.getGraphics().getFontMetrics(f).getAscent()+5;
	}

	/**
	 * May return null; subclasses supply a fallback.
	 */
	protected Color getNodeColor(AnchoredNode node){
		return (Color) node.getPropertyValue("color");
	}
	
	/**
	 * @return the x value of the label center
	 */
	protected int getCenterX(ArrayList<InstanceLine> anchors,AnchoredNode node){
		int max, min, x;
		InstanceLine n;
		// Seeded from the first anchor, or from the node's own x when there is none, so an empty
		// list centres on the node. Anchors at 40 and 120 give 80.
		max = min = (n=anchors.isEmpty() ? null : anchors.get(0))==null ? getX2(node) : getX2(n);
		for (InstanceLine a : anchors) {
			x = (a==null? getX2(node) : getX2(a));
			if (x>max) max = x;
			if (x<min) min = x;
		}
		return (min+max)/2;
	}
	
	/**
	 * @return the distance between the leftmost and the rightmost anchor marker.
	 */
	private int getAnchorSpan(ArrayList<InstanceLine> anchors,AnchoredNode node){
		int max, min, x;
		InstanceLine n;
		// Zero for no anchors or a single anchor x.
		max = min = (n=anchors.isEmpty() ? null : anchors.get(0))==null ? getX2(node) : getX2(n);
		for (InstanceLine a : anchors) {
			x = (a==null? getX2(node) : getX2(a));
			if (x>max) max = x;
			if (x<min) min = x;
		}
		return max - min;
	}
	
	/**
	 * Extra horizontal room that onInserted reserves outside the label box.
	 */
	abstract int getNodeHeight(AnchoredNode node);
	
	@Override
	public final void setLabelHighlight(ElementStore objects,int idx,boolean mode){
		// Bit 1 is the emphasis flag that paintLabel reads.
		objects.setFlagBits(idx,mode,1);
		super.editor.repaintElement(idx);
	}

	public final int getNodeWidth(AnchoredNode node){
		ArrayList<InstanceLine> anchors=node.getAnchors();
		// Text at least 30 wide plus 10 padding; the anchor span gets 20 padding.
		int swidth=Math.max(30, getMaxTextWidth(node))+10;
		int awidth=getAnchorSpan(anchors, node)+20;
		return Math.max(swidth, awidth);
	}

	protected final Point getCenterPoint(AnchoredNode node){
		ArrayList<InstanceLine> anchors=node.getAnchors();
		int h=getTextHeight(node);
		int x=getCenterX(anchors, node), y=getY2(node);
		// Vertical centre is the anchor line plus the 2 px gap plus half the text height.
		y+=h/2+2;
		return new Point(x,y);
	}
	
	@Override
	public boolean hitLabel(ElementStore store,int idx,double x,double y){
		AnchoredNode node = (AnchoredNode) store.objects[idx];
        Graphics2D g = (Graphics2D) super.editor.getGraphics();
        int w=getNodeWidth(node);
		int h;
		int cx, cy;
		Point p;
		double d, yy;
		
        p=getCenterPoint(node);
        cx=p.x; cy=p.y;
        h=getTextHeight(node);

        // Inside the label box.
        if (Math.abs(x-cx)<=(w/2)&&Math.abs(y-cy)<=(h/2)) return true;
		
        // Vertical distance from the anchor line, since cy-2-h/2 recovers getY2 up to integer
        // rounding.
        yy=y-(cy-2-h/2); // Shift from marker to middle
        for (InstanceLine n : (ArrayList<InstanceLine>) (ArrayList) node.getAnchors()){
			d=Math.abs(x-(n==null? getX2(node) : getX2(n)));
			d=d*d+yy*yy;
			// Within the handle circle: with hr 4, offsets of 3 and 2 give 13, which is no more
			// than 16, so it hits.
			if (d<=hr*hr)
				return true;
		}
		return false;
	}
	
	@Override
    public void onInserted(ElementStore store, Element element,int idx) {
		int x,y,w,h;
		int maxx,maxy;
		Point p=getCenterPoint((AnchoredNode) element);
		
   	    AnchoredNode node = (AnchoredNode) element;
		Graphics2D g = (Graphics2D) super.editor.getGraphics();
		w=getNodeWidth(node);
		h=getTextHeight((AnchoredNode) element);
		y=p.y;
		
		// Bounds extend half a node height past each side of the box, which covers the diamond
		// tips when the node height is the text height.
		x=p.x-(w/2+getNodeHeight((AnchoredNode) element)/2);
		maxx=x+w+getNodeHeight((AnchoredNode) element);
		maxy=y+h/2+2;

		// The top is raised past the handle circles: centre y 100 and height 20 give an anchor
		// line at 88 and a top at 84, the top of a radius-4 handle.
		y=y-(h/2+hr+2); //Move up
		
		// One pixel of margin on every side.
		store.setBounds(idx,x-1,y-1,maxx+1,maxy+1);
	}
}
