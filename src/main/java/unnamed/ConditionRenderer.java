/*
 * Renders condition labels as diamonds whose colour comes from an explicit color property or, if
 * that is absent, from whether the condition is hot. It widens the label hit test to the diamond's
 * left and right tips. It installs a property listener for instance moves and a template listener
 * for errors, and adds or removes conditions through visitors when a template is attached or
 * detached.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.lsc.AnchoredNode;
import com.talvitec.model.core2.lsc.Condition;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;

public final class ConditionRenderer extends ErrorLabelRenderer {

	public ConditionRenderer() {
		super(11);
		this.nodeKey="#condition";
		this.typeName="condition";
		this.instanceListener=new ConditionPropertyListener(this);
		this.errorListener= new TemplateChangeListener(this);
	}
	
	@Override
	protected final Color getNodeColor(AnchoredNode node){
		Color color = (Color) node.getPropertyValue("color");
		if(color==null)color=((Condition) node).isHot()?CONDITION_HOT_COL:CONDITION_COLD_COL;
		return color;
	}
	
	@Override
	protected final Shape createShape(int x,int y,int w,int h){
		return new DiamondPolygon(x,y,w,h);
	}
	
	@Override
	public final boolean hitLabel(ElementStore store,int idx,double x,double y){
		int w,h,lx,rx,cx,cy;
		double dx,dy;
		Point p;
		Condition node=((Condition) store.objects[idx]);
		w=getNodeWidth(node);
		h=getTextHeight(node);
		p=getCenterPoint(node);
		// Left tip of the diamond, half a text height beyond the box; for centre x 100, width 60
		// and height 20, lx is 60.
		lx=p.x-w/2-h/2;
		cy=p.y;
		
		dx=x-lx;dy=y-cy;
		// Hit when the point lies in the triangle that opens right from the tip: with lx 60, the
		// point (65, cy+3) gives dx 5 and dy 3, so it hits.
		if(dx<=h/2&&dx>=0){
			if(dy<=0&&dx>=-dy) return true;
			else if(dy>=0&&dx>=dy) return true;
		}

		rx=p.x+w/2+h/2;
		dx=x-rx;
		// Mirror test for the right tip, with dy kept from the left test.
		if(dx>=-h/2&&dx<=0){
			if(dy<=0&&(-dx)>=-dy) return true;
			else if(dy>=0&&(-dx)>=dy) return true;
		}
		return super.hitLabel(store,idx,x,y);
	}
	
	@Override
	public final void attachTemplate(AbstractTemplate template){
		template.acceptSafe(new ConditionAddVisitor(this));
	}
	
	@Override
	public final void detachTemplate(AbstractTemplate template){
		template.acceptSafe(new ConditionRemoveVisitor(this));
	}

	@Override
	protected final int getNodeHeight(AnchoredNode node) {
		return getTextHeight(node);
	}
	
}
