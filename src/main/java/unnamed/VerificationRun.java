package unnamed;

import com.talvitec.model.core2.Query;

import java.util.List;

/**
 * The state of the verification started with {@code verifyQueries}, running on a background thread.
 */
final class VerificationRun {
  final List<Query> queries;
  /**
   * Assigned after construction, but before the run is published in the run field and started.
   */
  Thread thread;
  /** The results, grown as queries finish; read concurrently while it grows, like a tail log of the verification. */
  final StringBuffer output = new StringBuffer();
  /** Index into {@link #queries} of the query being verified, or negative. */
  volatile int currentIndex = -1;
  /**
   * The collector of the query being verified: null before the first query starts and after the
   * last one ends.
   */
  volatile QueryFeedbackCollector currentProgress;
  /** Whether the verification was cancelled with {@code stopVerification}; the running query is interrupted, the rest skipped. */
  volatile boolean stopRequested;

  VerificationRun (List<Query> queries) {
    this.queries = queries;
  }
}
