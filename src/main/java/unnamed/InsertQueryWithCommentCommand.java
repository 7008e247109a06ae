/*
 * An insert-query command that, after the inherited insertion at the given index, sets the new
 * query's formula and comment, so both happen within one command execution.
 */
package unnamed;

import com.talvitec.model.core2.InsertQueryCommand;
import com.talvitec.model.core2.QueryList;

final class InsertQueryWithCommentCommand extends InsertQueryCommand {
    private String formula;
    private String comment;

    InsertQueryWithCommentCommand(QueryList qlist, int index, String formula, String comment) {
        super(qlist, index);
        this.formula = formula;
        this.comment = comment;
    }

    @Override
    public final void execute() {
        super.execute();
        this.getAddedQuery().setFormulaAndComment(formula, comment);
    }
}
