/*
 * Finds each condition in a template that is anchored to the element whose property just changed,
 * and asks the owning renderer to update it once per matching anchor.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.InstanceLine;

import java.util.ArrayList;

final class ConditionLineVisitor extends AbstractVisitor{

	private ConditionPropertyListener listener;
	
	ConditionLineVisitor (ConditionPropertyListener listener){
		this.listener=listener;
	}
	
	@Override
	public final void visitCondition(Condition e){
		for(InstanceLine n : (ArrayList<InstanceLine>) (ArrayList) e.getAnchors())
			if(n==listener.currentElement)
				listener.owner.update(e);
	}
}
