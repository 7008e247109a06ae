/*
 * Exposes text properties of the model to tool calls: the document's "declaration" and "system"
 * keys, and the "declaration" key of a template found by name. Each tool posts a progress message,
 * then delegates to readProperty or writeProperty, so every read and write shares the same null
 * handling. Reads turn an absent value into empty text. Writes refuse null and apply the new text
 * as a SetPropertyCommand passed to executeCommands, replacing the old value whole.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.SetPropertyCommand;

import dev.langchain4j.agent.tool.Tool;

import java.util.function.Consumer;

/**
 * Tools that read and write the global/local declaration text ({@code declaration}) and the
 * system definition ({@code system}).
 */
public final class DeclarationTools extends AbstractEditTool {

    public DeclarationTools(EditorContext editor, Consumer<String> progress) {
        super(editor, progress);
    }

    // --- Global declarations (on the document) ---

    @Tool("Gets the global model declarations")
    public String getGlobalDeclarations() {
        reportProgress("⚙ look at global declarations…");
        // Global and local declarations use the same "declaration" key; only the element differs,
        // the document here and a template in getLocalDeclarations.
        return readProperty(session.getDocument(), "declaration");
    }

    @Tool("Sets the global declarations shared by all templates and processes. Replaces the existing global declarations.")
    public String setGlobalDeclarations(
            @dev.langchain4j.agent.tool.P("The full text for global declarations") String declarations) {
        reportProgress("⚙ set the global declarations…");
        writeProperty(session.getDocument(), "declaration", declarations);
        return "Set the global declarations.";
    }

    // --- Local declarations (per template) ---

    @Tool("Gets the local declarations of the specified template.")
    public String getLocalDeclarations(
            @dev.langchain4j.agent.tool.P("Name of the template") String templateName) {
        reportProgress("⚙ look at local declarations of `" + templateName + "`…");
        // The template is resolved by getTemplate2 before any property is read.
        return readProperty(getTemplate2(templateName), "declaration");
    }

    @Tool("Sets the local declarations of the specified template. Replaces the existing declarations.")
    public String setLocalDeclarations(
            @dev.langchain4j.agent.tool.P("Name of the template") String templateName,
            @dev.langchain4j.agent.tool.P("The full text for local declarations") String declarations) {
        reportProgress("⚙ set local declarations for `" + templateName + "`…");
        writeProperty(getTemplate2(templateName), "declaration", declarations);
        return "Set the local declarations of `" + templateName + "`.";
    }

    // --- System definition ---

    @Tool("Gets the system definition: the process instantiations and the `system` line")
    public String getSystemDefinition() {
        reportProgress("⚙ look at the system definition…");
        return readProperty(session.getDocument(), "system");
    }

    @Tool("Sets the system definition. Replaces the existing system definition.")
    public String setSystemDefinition(
            @dev.langchain4j.agent.tool.P("The full system definition text (e.g., `system Template1;`)") String systemDefinition) {
        reportProgress("⚙ set the system definition…");
        writeProperty(session.getDocument(), "system", systemDefinition);
        return "Set the system definition.";
    }

    // --- Shared helpers ---

    private static String readProperty(Element element, String key) {
        // The cast holds only when the stored value is a String or null; any other type throws
        // ClassCastException.
        String value = (String) element.getPropertyValue(key);
        // Absent text comes back as "" so callers always get a string.
        return value != null ? value : "";
    }

    private static void writeProperty(Element element, String key, String text) {
        // Null is refused while "" is accepted, so clearing a property means passing empty text.
        if (text == null) {
            throw new ToolException("The declaration text cannot be null; pass empty text to clear it.");
        }
        // The value is written by executing a SetPropertyCommand on the element instead of setting
        // the property directly.
        executeCommands(element, new SetPropertyCommand(element, key, text));
    }
}
