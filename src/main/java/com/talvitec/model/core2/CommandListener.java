/*
 * Notified by CommandManager after each executed, merged, undone or redone step.
 */
package com.talvitec.model.core2;

public interface CommandListener {
	void executed(CommandManager manager, Command command);

	void undone(CommandManager manager, Command command);

	void redone(CommandManager manager, Command command);
}
