/*
 * Base for the tool classes. It holds the editor session and an optional progress callback, and
 * sends edits through a command manager on the Swing event-dispatch thread. Subclasses look up
 * templates by name, resolve XPath strings to typed elements inside a template, or fetch queries
 * by index. Each lookup throws ToolException with a readable message when it fails. Edits are then
 * wrapped as commands and passed to executeCommands, insertNodeWith or removeNode. These attach a
 * CommandManager to the element the first time it needs one, so later edits to that element reuse
 * the same manager.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.CommandManager;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertNodeCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.Template;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Shared machinery for tools that edit model elements: execution of commands on the Swing
 * event-dispatch thread, and helpers for locating templates and XPath-resolving elements.
 */
abstract class AbstractEditTool {
    /** Provides the document this tool works on. */
    protected final EditorContextInterface session;
    /**
     * Receives short status lines from reportProgress; may be null, in which case progress
     * messages are dropped.
     */
    private final Consumer<String> progressListener;

    protected AbstractEditTool(EditorContext editorContext, Consumer progressListener) {
        this.session = editorContext;
        this.progressListener = progressListener;
    }

    /**
     * Runs the given action on the Swing event-dispatch thread, blocking until it has run.
     */
    protected static void runOnEventThread(Runnable action) {
        // invokeAndWait throws if called from the event-dispatch thread itself, so on that thread
        // the action runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            action.run();
            return;
        }
        try {
            // Blocks the caller until the EDT has run the action, so the edit has been applied
            // once this returns normally.
            SwingUtilities.invokeAndWait(action);
        } catch (InvocationTargetException e) {
            // Unwraps what the action threw so callers get the original RuntimeException or Error
            // rather than the reflective wrapper; any other cause is wrapped in a plain
            // RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // before the failure is reported as a ToolException.
            Thread.currentThread().interrupt();
            throw new ToolException("Interrupted before the edit was made.");
        }
    }

    protected final void reportProgress(String message) {
        if (progressListener != null) {
            progressListener.accept(message);
        }
    }

    /**
     * Returns the element's command manager, creating and attaching one on first use so later
     * commands for the same element reuse that instance.
     */
    private static CommandManager commandManagerOf(Element element) {
        CommandManager commandManager = element.getCommandManager();
        if (commandManager == null) {
            commandManager = new CommandManager();
            element.setCommandManager(commandManager);
        }
        return commandManager;
    }

    /**
     * Executes the given commands on the EDT with the element's command manager.
     */
    protected static void executeCommands(Element element, Command... commands) {
        // The manager is fetched inside the lambda, so its lazy creation also happens on the EDT.
        runOnEventThread(() -> commandManagerOf(element).execute(commands));
    }

    /**
     * Inserts a node after the template's last element.
     */
    protected static void insertNode(Template template, Node node) {
        // No extra commands: List::of supplies an empty list.
        insertNodeWith(template, node, List::of);
    }

    /**
     * Inserts a node followed by the supplied commands, executed together on the EDT.
     */
    protected static void insertNodeWith(Template template, Node node, java.util.function.Supplier<List<Command>> setupCommands) {
        runOnEventThread(() -> {
            CommandManager commandManager = commandManagerOf(template);
            List<Command> setup = new ArrayList<>();
            // The insert is placed first in the array given to execute, so it runs before the
            // caller's setup commands; template.getLast() is read on the EDT when the action runs.
            setup.add(new InsertNodeCommand(commandManager, template, template.getLast(), node));
            // The supplier is only called inside the EDT action, so the extra commands are built
            // on that thread after the manager exists.
            setup.addAll(setupCommands.get());
            commandManager.execute(setup.toArray(Command[]::new));
        });
    }

    /**
     * Removes a node from the template, executing the commands built for it on the EDT.
     */
    protected static void removeNode(Template template, Node node) {
        runOnEventThread(() -> {
            // The builder produces the removal commands for this node against the template, and
            // they are all passed in one execute call.
            NodeCommandBuilder builder = new NodeCommandBuilder();
            builder.withNode(node);
            commandManagerOf(template).execute(builder.build(template));
        });
    }

    /**
     * Returns the value unchanged so it can be used inline; null, empty and whitespace-only
     * strings throw a ToolException that names the parameter.
     */
    protected static String requireNonBlank(String value, String name) {
        if (value == null || value.isBlank()) {
            throw new ToolException(name + " cannot be null or blank.");
        }
        return value;
    }

    protected final AbstractTemplate findTemplateByName(String templateName) {
        return lookupTemplate(session.getDocument(), templateName);
    }

    /**
     * Throws ToolException for a blank name or when the document has no template of that name, so
     * callers never receive null.
     */
    protected static AbstractTemplate lookupTemplate(Document document, String templateName) {
        requireNonBlank(templateName, "templateName");
        AbstractTemplate template = document.findTemplate(templateName);
        if (template == null) {
            throw new ToolException("Template `" + templateName + "` not found.");
        }
        return template;
    }

    /**
     * The named template, required to be a timed automaton template.
     */
    protected final Template getTemplate2(String templateName) {
        // Other AbstractTemplate kinds are rejected with a ToolException instead of failing later
        // with a ClassCastException.
        AbstractTemplate template = findTemplateByName(templateName);
        if (template instanceof Template t) {
            return t;
        }
        throw new ToolException("`" + templateName + "` is not a timed automaton template, so this tool cannot edit it.");
    }

    /**
     * Resolves an XPath inside the template and checks that the element has the expected type.
     */
    protected static <T extends Element> T resolveElement(Template template, String xpath, Class<T> type) {
        requireNonBlank(xpath, "xpath");
        Element element;
        try {
            // A relative path is prefixed with the template's XPath tag, e.g. "location[1]"
            // becomes the tag plus "/location[1]"; a path starting with "/" is used as given.
            String fullPath = xpath.startsWith("/") ? xpath : template.getXPathTag() + "/" + xpath;
            element = template.getDocument().resolveXPath(fullPath);
        } catch (RuntimeException e) {
            element = null;
        }
        if (element == null) {
            throw new ToolException("No element at XPath `" + xpath + "` in template `" + getTemplateName(template) + "`.");
        }
        // An absolute path can point anywhere in the document, so the parent chain is walked
        // upward; reaching the template itself shows the element lies inside it.
        boolean insideTemplate = false;
        for (Element ancestor = element; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor == template) {
                insideTemplate = true;
                break;
            }
        }
        if (!insideTemplate) {
            throw new ToolException("XPath `" + xpath + "` points outside template `" + getTemplateName(template) + "`.");
        }
        // Checked last, so a path to the wrong kind of element inside the template gets a message
        // naming the expected kind via placeName.
        if (!type.isInstance(element)) {
            throw new ToolException("The element at XPath `" + xpath + "` is not " + placeName(type) + ".");
        }
        return type.cast(element);
    }

    /**
     * Wording for the expected element type in error messages; unlisted types fall back to "a "
     * plus the simple class name.
     */
    private static String placeName(Class<?> type) {
        if (type == Edge.class) {
            return "an edge (transition)";
        }
        if (type == Location.class) {
            return "a location";
        }
        if (type == AbstractLocation.class) {
            return "a location or branch point";
        }
        return "a " + type.getSimpleName();
    }

    protected final Query getQuery(int queryIndex) {
        QueryList queryList = session.getDocument().getQueryList();
        // Valid indexes run from 0 to size - 1; e.g. with 3 queries, index 3 throws a
        // ToolException saying there are 3 queries.
        if (queryIndex < 0 || queryIndex >= queryList.size()) {
            throw new ToolException("Index " + queryIndex + " is out of bounds. There are " + queryList.size() + " queries.");
        }
        return queryList.get(queryIndex);
    }

    private static String getTemplateName(Template template) {
        // Used only in error messages; the cast expects the "name" property to hold a String.
        return (String) template.getPropertyValue("name");
    }
}
