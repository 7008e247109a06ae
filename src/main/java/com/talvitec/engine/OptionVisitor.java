package com.talvitec.engine;

/** Visits the kinds of engine options. */
public interface OptionVisitor {
	void visit(BooleanOption option);

	void visit(ChoiceOption option);

	void visit(IntegerOption option);

	void visit(DecimalOption option);

	void visit(OptionSet option);
}
