/*
 * Lets tool calls build and track a task plan kept in a shared TaskListHolder. createPlan installs
 * a new TaskList, and every other method reads holder.taskList afresh, answering "No active plan."
 * or "false" when it is null. Tasks are addressed by the id passed to findTask, and an unknown id
 * returns a "Task not found" message instead of failing. All results are plain strings.
 */
package unnamed;

import com.talvitec.ai.plan.Task;
import com.talvitec.ai.plan.TaskStatus;

import dev.langchain4j.agent.tool.Tool;

import java.util.List;
import java.util.stream.Collectors;

public final class PlanTools {
    private final TaskListHolder holder;

    public PlanTools(TaskListHolder holder) {
        this.holder = holder;
    }

    @Tool("Create a new plan with the given tasks. Call this FIRST when starting a multi-step request.")
    public String createPlan(String request, List<Task> tasks) {
        TaskList taskList = new TaskList();
        taskList.request = request;
        taskList.tasks = tasks;
        // Any earlier plan is dropped; the tasks list itself is stored, not copied.
        holder.taskList = taskList;
        return "Plan created with " + tasks.size() + " tasks.";
    }

    @Tool("Get the current plan as formatted text for review.")
    public String getCurrentPlan() {
        TaskList taskList = holder.taskList;
        if (taskList == null) {
            return "No active plan.";
        }

        TaskList plan = taskList;
        if (plan == null) {
            return "No active plan.";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Request: ").append(plan.request).append("\n");
        // allDone() is checked before hasBlocked(), so COMPLETE wins; for example, allDone() false
        // with hasBlocked() true gives BLOCKED, and both false gives IN_PROGRESS.
        sb.append("Status: ").append(plan.allDone() ? "COMPLETE" : (plan.hasBlocked() ? "BLOCKED" : "IN_PROGRESS")).append("\n");
        sb.append("Tasks:\n");
        for (Task task : plan.tasks) {
            sb.append(String.format("  [%s] %s", task.status, task.description));
            // Error and result are printed only when non-empty, so a task line may show both, one
            // or neither.
            if (task.error != null && !task.error.isEmpty()) {
                sb.append(" - ERROR: ").append(task.error);
            }
            if (task.result != null && !task.result.isEmpty()) {
                sb.append(" - Result: ").append(task.result);
            }
            sb.append("\n");
        }
        // The three counts come from separate TaskList methods and are not checked to add up to
        // the task count.
        sb.append("Completion: ").append(plan.getPendingTasks().size()).append(" pending, ")
                .append(plan.getBlockedTasks().size()).append(" blocked, ")
                .append(plan.countDone()).append(" done");
        return sb.toString();
    }

    @Tool("Mark a task as completed. Use the exact task ID from the plan.")
    public String markTaskDone(String taskId) {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "No active plan.";
        Task task = taskList.findTask(taskId);
        if (task == null) return "Task not found: " + taskId;
        task.setDone();
        return "Task " + taskId + " marked as done.";
    }

    @Tool("Mark a task as blocked with an error message. Use the exact task ID from the plan.")
    public String markTaskBlocked(String taskId, String error) {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "No active plan.";
        Task task = taskList.findTask(taskId);
        if (task == null) return "Task not found: " + taskId;
        task.setBlocked(error);
        return "Task " + taskId + " marked as blocked: " + error;
    }

    @Tool("Mark a task as in progress. Use the exact task ID from the plan.")
    public String markTaskInProgress(String taskId) {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "No active plan.";
        Task task = taskList.findTask(taskId);
        if (task == null) return "Task not found: " + taskId;
        // Only status is set here; unlike the done and blocked paths, no Task method is called, so
        // error and result keep their values.
        task.status = TaskStatus.IN_PROGRESS;
        return "Task " + taskId + " marked as in progress.";
    }

    @Tool("Check if the current plan is complete. Returns 'true' or 'false'.")
    public String isPlanComplete() {
        TaskList taskList = holder.taskList;
        // Without a plan this answers "false" rather than a message, keeping the reply to the two
        // values promised in the tool text.
        if (taskList == null) return "false";
        return String.valueOf(taskList.allDone());
    }

    @Tool("Check if the current plan has blocked tasks. Returns 'true' or 'false'.")
    public String hasBlockedTasks() {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "false";
        return String.valueOf(taskList.hasBlocked());
    }

    @Tool("Get a summary of pending tasks. Returns comma-separated list of task descriptions.")
    public String getPendingTasks() {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "No active plan.";
        List<Task> pending = taskList.getPendingTasks();
        // No pending tasks yields an empty string.
        return String.join(", ", pending.stream().map(t -> t.description).toList());
    }

    @Tool("Get a summary of blocked tasks with their errors.")
    public String getBlockedTasks() {
        TaskList taskList = holder.taskList;
        if (taskList == null) return "No active plan.";
        List<Task> blocked = taskList.getBlockedTasks();
        // A null error is concatenated as the text "null".
        return blocked.stream()
                .map(t -> t.description + " (" + t.error + ")")
                .collect(Collectors.joining("; "));
    }
}
