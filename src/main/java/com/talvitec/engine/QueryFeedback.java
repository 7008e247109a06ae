package com.talvitec.engine;

import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

/**
 * Progress and results of one running query, called from the engine's reader. Memory figures are
 * in KiB, times in ms; result chars are 'T' satisfied, 'F' not, 'E' error, 'N' not checked.
 */
public interface QueryFeedback {
	void setProgressAvail(boolean avail);

	void setSystemInfo(long nCPUs, long totalPhysMem, long totalSwap);

	/** Waiting list, virtual and resident memory, free memory, buffers, swap used and total, user, system and wall-clock time. */
	void setProgress(int p, long a, long b, long c, long d, long e, long f, long g, long h, long i);

	void setLength(int length);

	void setCurrent(int pos);

	void setTrace(char result, String summary, SymbolicTrace trace, QueryResult qr);

	void setTrace(char result, String summary, ConcreteTrace trace, QueryResult qr);

	void setFeedback(String msg);

	void appendText(String text);

	void setResultText(String text);
}
