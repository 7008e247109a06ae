package com.talvitec.engine.protocol.viewmodel;

/** A request for a random concrete transition. */
public class RandomTransitionQuery {
	/** Random: uniform choice of transition and delay; Stochastic: the engine's stochastic semantics. */
	public enum RandomSemantics {
		Random, Stochastic
	}
}
