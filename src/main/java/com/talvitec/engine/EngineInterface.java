package com.talvitec.engine;

import com.talvitec.engine.protocol.viewmodel.RandomTransitionQuery.RandomSemantics;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.io2.Problem;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.RandomTransition;

import java.util.List;

/** The engine calls made through abstractions: compiling, verifying, concrete simulation, licence state. */
public interface EngineInterface {
	SwingFuture<EngineOptions> getOptions();

	/** Compiles the document, appending the problems found; completes with null when it has errors. */
	SwingFuture<TalvitecSystem> getSystem(Document doc, List<Problem> problems);

	SwingFuture<LscProcess> getLscProcess(Document doc, List<Problem> problems);

	/** Null means the engine's defaults. */
	SwingFuture<Void> setOptionSettings(EngineSettings settings);

	/** Completes normally also for evaluation errors, which the result holds. */
	SwingFuture<QueryResult> query(TalvitecSystem system, Query query, QueryFeedback feedback);

	SwingFuture<ConcreteState> getConcreteInitialState(TalvitecSystem system);

	/** The transitions enabled from the state within the horizon. */
	SwingFuture<ConcreteSuccessor> getConcreteSuccessor(TalvitecSystem system, ConcreteState state, double horizon);

	/** Takes the edges after the delay; the result's state is the target. */
	SwingFuture<ConcreteSuccessor> getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges, double delay, double horizon);

	SwingFuture<RandomTransition> getConcreteRandomTransition(TalvitecSystem system, ConcreteState state, RandomSemantics semantics, double horizon);

	void addConnectionListener(ConnectionListener listener);

	void removeConnectionListener(ConnectionListener listener);

	/** The last licence state the engine reported. */
	boolean getIsLicensed();
}
