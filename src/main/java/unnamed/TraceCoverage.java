/*
 * Records which locations and edges a trace visits in each process by adjusting nodes in one
 * SelectionModel per process, indexed by process index. setTrace detaches from the old trace,
 * clears every view, registers itself with the new trace and, when enabled, replays all
 * transitions and then covers the first one. append and remove pass plus or minus one together
 * with the step counter position, then advance or retreat it. cover and uncover adjust by one
 * without a step. All four do nothing while disabled, and reset requires processCoverage to be
 * assigned.
 */
package unnamed;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.system.AbstractTrace;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TraceListener;

public final class TraceCoverage<Transition extends AbstractTransition,Trace extends AbstractTrace<Transition>> implements TraceListener<Transition>{

	/**
	 * Entries may be null for processes without a view; the edge branches skip those.
	 */
	public SelectionModel[] processCoverage = null;
	/** Display mode */
	public DisplayMode mode = DisplayMode.DISABLED;
	
	/**
	 * Count of appended transitions, used as the step index of the next append.
	 */
	public int position = 0;
	private Trace trace = null;

	public final void setTrace(Trace trace){
		// Stops the old trace from notifying this object.
		if (this.trace != null)
			this.trace.setTraceListener(null);
		if (this.processCoverage != null) {
			for(SelectionModel model : this.processCoverage) model.clearSelection();
		}
		this.trace = trace;
		this.position = 0;
		if (trace != null) {
			trace.setTraceListener(this);
			// When disabled or given an empty trace, the views stay cleared and position stays 0.
			if (this.mode != DisplayMode.DISABLED && !trace.isEmpty()) {
				for(Transition transition : trace) {
					this.append(transition);
				}
				this.cover(trace.get(0));
			}
		}
	}

	public final void reset(){
		for(SelectionModel model : this.processCoverage) model.clearSelection();
		this.position = 0;
	}

	public final void append(Transition transition){
		if (!this.isEnabled()) return;
		if (transition != null) {
			SystemEdgeSelect[] sedges = transition.getEdges();
			// With no edges, the transition's target state is marked: process i gets its location
			// i, so the locations array must line up with processCoverage.
			if(sedges == null) {
				SystemLocation[] locs = transition.getTarget().getLocations();
				for(int i = 0; i < locs.length; ++i) {
					this.processCoverage[i].moveNode(locs[i].getLocation(), 1, position);
				}
			} else {
				// Each selected edge and its target location are marked in the edge's own process.
				for(SystemEdgeSelect sedge : sedges) {
					int pid = sedge.getProcess().getIndex();
					if(this.processCoverage[pid] != null) {
						Edge edge = sedge.getEdge();
						this.processCoverage[pid].moveNode(edge, 1, position);
						this.processCoverage[pid].moveNode(edge.getTarget(), 1, position);
					}
				}
			}
			// Incremented after marking, so the first transition is recorded at step 0.
			++position;
		}
	}

	/**
	 * Passes -1 with the current position, then moves position back by one.
	 */
	public final void remove(Transition transition){
		if (!this.isEnabled()) return;
		if (transition != null) {
			SystemEdgeSelect[] sedges = transition.getEdges();
			if(sedges == null) {
				SystemLocation[] locs = transition.getTarget().getLocations();
				for(int i = 0; i < locs.length; ++i) {
					this.processCoverage[i].moveNode(locs[i].getLocation(), -1, position);
				}
			} else {
				for(SystemEdgeSelect sedge : sedges) {
					int pid = sedge.getProcess().getIndex();
					if(this.processCoverage[pid] != null) {
						Edge edge = sedge.getEdge();
						this.processCoverage[pid].moveNode(edge, -1, position);
						this.processCoverage[pid].moveNode(edge.getTarget(), -1, position);
					}
				}
			}
			--position;
		}
	}

	/**
	 * Adds one to each touched node without recording a step; uncover takes it off again.
	 */
	public final void cover(Transition transition){
		if (!this.isEnabled()) return;
		if (transition != null) {
			SystemEdgeSelect[] sedges = transition.getEdges();
			if(sedges == null) {
				SystemLocation[] locs = transition.getTarget().getLocations();
				for(int i = 0; i < locs.length; ++i) {
					this.processCoverage[i].moveNodeBy(locs[i].getLocation(), 1);
				}
			} else {
				for(SystemEdgeSelect sedge : sedges) {
					int pid = sedge.getProcess().getIndex();
					if(this.processCoverage[pid] != null) {
						Edge edge = sedge.getEdge();
						this.processCoverage[pid].moveNodeBy(edge, 1);
						this.processCoverage[pid].moveNodeBy(edge.getTarget(), 1);
					}
				}
			}
		}
	}

	public final void uncover(Transition transition){
		if (!this.isEnabled()) return;
		if (transition != null) {
			SystemEdgeSelect[] sedges = transition.getEdges();
			if(sedges == null) {
				SystemLocation[] locs = transition.getTarget().getLocations();
				for(int i = 0; i < locs.length; ++i) {
					this.processCoverage[i].moveNodeBy(locs[i].getLocation(), -1);
				}
			} else {
				for(SystemEdgeSelect sedge : sedges) {
					int pid = sedge.getProcess().getIndex();
					if(this.processCoverage[pid] != null) {
						Edge edge = sedge.getEdge();
						this.processCoverage[pid].moveNodeBy(edge, -1);
						this.processCoverage[pid].moveNodeBy(edge.getTarget(), -1);
					}
				}
			}
		}
	}

	/**
	 * Turns coverage on, as a heat map or as plain visit marks, in every process view.
	 */
	public final void setHeatMapEnabled(boolean heatmap){
		this.mode = heatmap ? DisplayMode.HEATMAP : DisplayMode.NORMAL;
		if (this.processCoverage != null) {
			for(SelectionModel model : this.processCoverage) model.setLocked(heatmap);
		}
	}

	public final boolean getHeatMapEnabled(){
		return this.mode == DisplayMode.HEATMAP;
	}

	/**
	 * Turns coverage off; the views drop their marks and counts.
	 */
	public final void disable(){
		this.mode = DisplayMode.DISABLED;
		if (this.processCoverage != null) {
			for(SelectionModel model : this.processCoverage) model.selectAll();
		}
	}

	public final boolean isEnabled(){
		// Both NORMAL and HEATMAP count as enabled.
		if (this.mode != DisplayMode.DISABLED) {
			return true;
		}
		return false;
	}
}
