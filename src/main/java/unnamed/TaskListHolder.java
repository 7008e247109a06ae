package unnamed;

/** The plan shared by a chat session and its PlanTools; null while there is none. */
final class TaskListHolder {
	TaskList taskList;
}
