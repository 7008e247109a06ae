/*
 * List model that shows symbolic transitions by their edge description and can find a transition
 * by structure rather than identity. indexOfTransition searches linearly for the first entry whose
 * edge selections match pairwise via isTheSame and whose target state has the same location
 * indices in the same order. It returns -1 when none match.
 */
package unnamed;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.List;

import javax.swing.AbstractListModel;

public final class TransitionListModel extends AbstractListModel
{
	private final List<SymbolicTransition> transitions;
	
	public TransitionListModel(List<SymbolicTransition> transitions) {
		this.transitions = transitions;
	}
	
	@Override
	public final int getSize()
	{
		return transitions.size();
	}
	
	public final SymbolicTransition transitionAt(int index)
	{
		return transitions.get(index);
	}
	
	// finds the transition with the same edges and target locations
	public final int indexOfTransition(SymbolicTransition transition) {
		SystemEdgeSelect[] s1 = transition.getEdges();
		SystemState t1 = transition.getTarget();
		for (int i=0; i<getSize(); i++) {
			SystemEdgeSelect[] s2 = transitionAt(i).getEdges();
			SystemState t2 = transitionAt(i).getTarget();
			// A null edge array on either side, or arrays of different lengths, counts as no
			// match, so such transitions are never found.
			boolean sameSelects = s2 != null && s1 != null && s1.length == s2.length;
			if (sameSelects) {
				for (int j=0; j<s1.length; j++) {
					sameSelects = sameSelects && s1[j].isTheSame(s2[j]);
				}
			}
			
			if (sameSelects) {
				SystemLocation[] l1 = t1.getLocations();
				SystemLocation[] l2 = t2.getLocations();
				boolean sameLocations = l2 != null && l1 != null && l1.length == l2.length;
				if (sameLocations) {
					for (int j=0; j<l1.length; j++) {
						sameLocations = sameLocations && l1[j].getIndex() == l2[j].getIndex();
					}
				}
				
				if (sameLocations) {
					return i;
				}
			}
		}
		return -1;
	}
        
	@Override
	public final Object getElementAt(int index)
	{
		return transitionAt(index).getEdgeDescription();
	}
	
}
