/*
 * Answers status questions about a plan by streaming over its task list on each call. Nothing is
 * cached, so answers follow the list as it is now. The tasks field must be set first.
 */
package unnamed;

import com.talvitec.ai.plan.Task;
import com.talvitec.ai.plan.TaskStatus;

import java.util.List;

/** A plan: the user's request and its tasks. */
final class TaskList {
	String request;
	List<Task> tasks;

	/**
	 * An empty task list counts as all done, so an empty plan is complete.
	 */
	boolean allDone() {
		return tasks.stream().allMatch(Task::isDone);
	}

	boolean hasBlocked() {
		return !getBlockedTasks().isEmpty();
	}

	/** Neither complete nor blocked. */
	boolean isInProgress() {
		return !allDone() && !hasBlocked();
	}

	boolean isComplete() {
		return allDone();
	}

	long countDone() {
		return tasks.stream().filter(Task::isDone).count();
	}

	Task findTask(String id) {
		// Tasks without an id never match, and with duplicate ids the first in list order wins.
		return tasks.stream().filter(t -> t.id != null && t.id.equals(id)).findFirst().orElse(null);
	}

	/** Tasks neither done nor blocked. */
	List<Task> getPendingTasks() {
		return tasks.stream().filter(t -> !t.isDone() && t.status != TaskStatus.BLOCKED).toList();
	}

	List<Task> getBlockedTasks() {
		return tasks.stream().filter(t -> t.status == TaskStatus.BLOCKED).toList();
	}
}
