/*
 * Runs PlanTools on a two-task plan and checks the status it reports as tasks are marked done or
 * blocked. It covers the summary counts, the "false" answer from isPlanComplete, the message for
 * an unknown task id, and that the plan completes once the blocked task is done.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.ai.plan.Task;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlanToolsTest {
	@Test
	void planStatusFollowsTasks() {
		TaskListHolder holder = new TaskListHolder();
		PlanTools tools = new PlanTools(holder);
		tools.createPlan("model a lamp", List.of(new Task("1", "add Lamp"), new Task("2", "add query")));
		assertTrue(holder.taskList.isInProgress());
		tools.markTaskDone("1");
		tools.markTaskBlocked("2", "no engine");
		assertTrue(tools.getCurrentPlan().contains("Status: BLOCKED"));
		// With one task done and one blocked, no task is pending.
		assertTrue(tools.getCurrentPlan().endsWith("0 pending, 1 blocked, 1 done"));
		assertEquals("false", tools.isPlanComplete());
		assertEquals("Task not found: 3", tools.markTaskDone("3"));
		// A blocked task can still be marked done, and that completes the plan.
		tools.markTaskDone("2");
		assertTrue(holder.taskList.isComplete());
		assertNull(holder.taskList.findTask("3"));
	}
}
