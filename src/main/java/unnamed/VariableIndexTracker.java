package unnamed;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * Remember integer indices of variables in the system in terms of their
 * position in the variable list.
 */
public final class VariableIndexTracker {
	
	final List<String> names = new ArrayList<String>();
	
	int[] indices = null;
	
	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------
	
	//!registers a temporary variable to be removed from the traces.
	public final void addName(final String variable) {
		this.names.add(variable);
	}
	
	//!called to drop the existing variable names and indices.
	public final void reset() {
		this.names.clear();
		this.indices = null;
	}
	
	// -----------------------------------------------------------------------
	// package
	// -----------------------------------------------------------------------
	
	//!looks up the sorted indices of the registered names in the system.
	final void refreshIndices(final TalvitecSystem sys) {
		// Sorted ascending. Example: names at positions 7 and 3 give [3, 7].
		this.indices = this.names.stream().mapToInt(sys.getVariables()::indexOf).sorted().toArray();
	}
	
	//!removes the registered variables from the given transition.
	final void removeUnnecessaryVariable(final TalvitecSystem sys,
			final SymbolicTransition trans) {
		// Recomputed when no indices exist yet or names were added since. Only reset() forces a
		// lookup against a different system.
		if (this.indices == null ||
				this.names.size() != this.indices.length) {
			// refresh the index list using the current system.
			refreshIndices(sys);
		}
		
		// remove indices from an existing symbolic trace
		if (this.indices.length > 0) {
			trans.removeVariablesByIndices(this.indices);
		}
	}
}
