/*
 * Exposes three tools the language model can call on the document's query list: insert at an
 * index, list all queries, and remove by index. Each tool reports progress first. The insert and
 * remove tools validate the index and perform the change as a command through executeCommands on
 * the query list. Each tool returns a short string that the model reads as its result.
 */
package unnamed;

import com.talvitec.model.core2.InsertQueryCommand;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.RemoveQueryCommand;

import dev.langchain4j.agent.tool.P;
import dev.langchain4j.agent.tool.Tool;

import java.util.function.Consumer;

public final class QueryTools extends AbstractEditTool {

    public QueryTools(EditorContext editorContext, Consumer progressListener) {
        super(editorContext, progressListener);
    }

    @Tool("Inserts a query to the list of queries at specified index position (shifts forward the positions of the proceeding queries)")
    public final String insertQuery(
            @P("The formula for the query to be inserted") String formula,
            @P("The comment describing the query") String comment,
            @P("Index of where it should be inserted") int index
    ) {
        reportProgress("⚙ insert query `" + formula + "` at `" + index + "`…");

        QueryList queryList = super.session.getDocument().getQueryList();
        // Insertion allows index == size, which appends; e.g. with 2 queries, 0, 1 and 2 are valid
        // and 3 throws.
        if (index < 0 || index > queryList.size()) {
            throw new ToolException("Index " + index + " is out of bounds. There are " + queryList.size() +
                    " queries, so a query can be inserted at 0 to " + queryList.size() + ".");
        }

        // One command both inserts and sets the formula and comment, so a single execute applies
        // both.
        InsertQueryCommand cmdInsert = new InsertQueryWithCommentCommand(queryList, index, formula, comment);
        executeCommands(queryList, cmdInsert);

        return "Inserted query `" + formula + "` at index " + index + ".";
    }

    @Tool("Gets the list of queries in the document: respective index, formula and a comment describing the query")
    public final String getQueries() {
        reportProgress("⚙ list queries…");
        QueryList queryList = super.session.getDocument().getQueryList();
        StringBuilder res = new StringBuilder();
        for (Query query: queryList.getChildrenAs(Query.class)) {
            res.append("Index: ").append(queryList.indexOf(query)).append(" ").append(query.getFormula()).append(
                    " /*").append(query.getComment()).append("*/\n");
        }
        return res.toString();
    }

    @Tool("Removes a query from the list of queries in the model by index (shifts back the positions of the proceeding queries)")
    public final String removeQuery(@P("The index of the query to remove") int index) {
        reportProgress("⚙ remove the query at " + index + "…");
        // getQuery throws ToolException for an out-of-range index; the formula is read before
        // removal so it can still be reported afterwards.
        Query queryToRemove = getQuery(index);
        String formula = queryToRemove.getFormula();
        QueryList queryList = super.session.getDocument().getQueryList();
        final RemoveQueryCommand cmdRemove = new RemoveQueryCommand(queryList, index);
        executeCommands(queryList, cmdRemove);
        return "Removed query `" + formula + "` at index " + index + ".";
    }
}
