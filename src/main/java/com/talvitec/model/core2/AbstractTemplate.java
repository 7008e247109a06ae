package com.talvitec.model.core2;

/**
 * Common base of timed automaton and LSC templates; each has its own undo manager.
 */
public abstract class AbstractTemplate extends Node {
	protected AbstractTemplate(Element prototype) {
		super(prototype);
		setCommandManager(new CommandManager());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractTemplate c = (AbstractTemplate) super.clone();
		c.setCommandManager(new CommandManager());
		return c;
	}
}
