/*
 * Exposes editing of a TALVITEC model as langchain4j tool methods that an LLM agent can call:
 * reading the active view, templates and locations, and adding, changing or deleting templates,
 * locations, branch points and edges. Most tools report progress first, resolve the target
 * template by name, then either build a new node or collect a list of Commands and hand them to
 * inherited helpers such as executeCommands, insertNode or removeNode. Elements inside a template
 * are addressed by location name or by XPath: isXPath chooses the form, and findLocation or
 * resolveElement does the lookup. In the shown code, problems are reported by throwing
 * ToolException with a readable message rather than by returning an error string.
 */
package unnamed;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Command;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.InsertTemplateCommand;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.ReplaceContentsCommand;
import com.talvitec.model.core2.SetInitialLocationCommand;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.SetPropertyWithPositionCommand;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.FullXMLWriter;
import com.talvitec.model.io2.UXMLResolver;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps a syntax checker built on the editing session and a describer of the active view; the
 * session and progress reporting come from AbstractEditTool.
 */
public final class ModelTools extends AbstractEditTool{

    /**
     * Produces the CheckResult that summarizeCheck turns into the reply of checkSyntax.
     */
    private final ModelChecker bridge;
    /**
     * Supplies the whole answer of getContext.
     */
    private final ActiveViewDescriber context;

    public ModelTools(EditorContext session, Consumer talvitecBridge, ActiveViewDescriber context) {
        super(session, talvitecBridge);
        // The checker is built on the same session object that the superclass receives.
        this.bridge = new ModelChecker(session);
        this.context = context;
    }

    @dev.langchain4j.agent.tool.Tool(
            "Reports what the user is currently looking at in TALVITEC: the active tab, the open template, "
                    + "and the elements selected on the canvas, each with its XPath. Call this before acting on "
                    + "a request that points at the current selection ('this location', 'here', 'the selected "
                    + "edge'), and to pick a default template when the request names none. Also reports whether "
                    + "the user has edited the model, in which case XPaths read earlier in the conversation may "
                    + "have shifted.")
    public final String getContext() {
        // Delegates completely to the describer; no progress is reported for this call.
        return context.describeActiveView();
    }


    @dev.langchain4j.agent.tool.Tool
            ("Gets the entire model document displayed in the editor. "
                    + "Use this to get the most recent version of the model.")
    public final String getModel() {
        reportProgress("⚙ read the entire document…");
        return session.getFileName();
    }

    @dev.langchain4j.agent.tool.Tool(
            "Replaces the entire model document with the given TALVITEC XML. Only use this to write a model from "
                    + "scratch or to rewrite one wholesale: for smaller changes the targeted editing tools keep the "
                    + "user's undo history and diagram layout intact.")
    public final String replaceModel(
            @dev.langchain4j.agent.tool.P(
                    "The complete TALVITEC XML document: the `<?xml ...?>` declaration, then the "
                            + "`<!DOCTYPE nta PUBLIC ...>` line, then the `<nta>` element. "
                            + "Use SINGLE QUOTES (') for attribute values") String xml) {
        reportProgress("⚙ replace the entire document…");
        // Blank input is rejected before parsing, so it gets an error that names the xml argument
        // instead of a parser message.
        requireNonBlank(xml, "xml");
        final Document document;
        try {
            document = session.getDocument(xml);
        } catch (Exception e) {
            // Any parser exception is folded into the message, so the agent sees the cause and can
            // correct its XML.
            throw new ToolException("Could not parse the xml: " + e);
        }
        // A null document means the text parsed but is not a TALVITEC nta document, which is
        // reported separately from a parse exception.
        if (document == null) {
            throw new ToolException("Could not parse the xml: it does not look like a TALVITEC document."
                    + " It has to start with the `<?xml ...?>` declaration followed by `<!DOCTYPE nta PUBLIC ...>`.");
        }
        // The reply is the parsed document as the session serializes it.
        return session.serialize(document);
    }

    @dev.langchain4j.agent.tool.Tool("Gets the list of all templates in the model document")
    public final String getTemplateList(){
        reportProgress("⚙ list templates…");
        List<String> names = new ArrayList<>();
        // Reads the live document rather than the template document that getTemplate uses.
        for (AbstractTemplate t: session.getDocument().getTemplateList())
        {
            // A template without a name adds null, which String.join renders as the text "null";
            // with no templates at all the reply ends right after the colon.
            names.add((String) t.getPropertyValue("name"));
        }
        return "Template names: " + String.join(", ", names);
    }

    @dev.langchain4j.agent.tool.Tool("Gets the xml corresponding to the template specified by name")
    public final String getTemplate(
            @dev.langchain4j.agent.tool.P("The name of the template, CASE SENSITIVE") String templateName)
    {
        reportProgress("⚙ look at template: `"+templateName+"`");
        // Looks the name up in the session's template document and returns that template written
        // out as full XML by toXml.
        return toXml(lookupTemplate(session.getTemplateDocument(), templateName));
    }

    @dev.langchain4j.agent.tool.Tool(
            "Replaces the contents of a whole template with the one described by the given XML: its locations, "
                    + "transitions, parameters and local declarations. Read the current XML with getTemplate first. "
                    + "Prefer the targeted editing tools (addLocation, modifyLocation, addEdge, modifyEdge, ...) "
                    + "when only part of the template changes.")
    public final String replaceTemplate(
            @dev.langchain4j.agent.tool.P("The name of the template to replace, CASE SENSITIVE")
            String templateName,
            @dev.langchain4j.agent.tool.P(
                    "The replacement, as a `<template>...</template>` element in the same shape getTemplate returns. "
                            + "Use SINGLE QUOTES (') for attribute values")
            String templateXml) {
        reportProgress("⚙ replace template `"+templateName+"`…");
        // The target is resolved before the XML is checked, so an unknown template name is
        // reported even when the XML is blank.
        final Template target = getTemplate2(templateName);
        requireNonBlank(templateXml, "templateXml");
        final Template template;
        try {
            // Parsing goes through a wrapper document (see parseTemplateXml), so a bare template
            // element is enough.
            template = parseTemplateXml(templateXml);
        } catch (Exception e) {
            throw new ToolException("Could not parse the template xml: " + e);
        }
        if (template == null) {
            throw new ToolException("Could not read a `<template>` element out of the given xml.");
        }

        // Move the parsed nodes over to the target template.
        List<Node> children = new ArrayList<>();
        // getFirst is read again after each removal: child.remove() detaches the node, so the loop
        // walks the parsed template until it is empty, collecting the nodes in their original
        // order.
        for (Node child = template.getFirst(); child != null; child = template.getFirst()) {
            child.remove();
            // Each node is imported into the target so it belongs to the live document before
            // ReplaceContentsCommand installs it.
            child.importInto(target);
            children.add(child);
        }
        List<Command> commands = new ArrayList<>();
        commands.add(new ReplaceContentsCommand(target, children));
        // Parameters and declarations are copied from the parsed template whatever their value, so
        // they follow the given XML rather than the old template.
        for (String property : List.of("parameter", "declaration")) {
            commands.add(new SetPropertyCommand(target, property, template.getPropertyValue(property)));
        }
        final String newName = (String) template.getPropertyValue("name");
        // The name changes only when the XML carries a non-blank one; otherwise the template keeps
        // its current name.
        if (newName != null && !newName.isBlank()) {
            commands.add(new SetPropertyCommand(target, "name", newName));
        }
        // All commands go through a single executeCommands call on the target template.
        executeCommands(target, commands.toArray(new Command[0]));

        final String currentName = (String) target.getPropertyValue("name");
        // The name is read back after execution to detect a rename, for example replacing `Timer`
        // with XML named `Clock` replies "…which is now named `Clock`".
        if (currentName != null && !currentName.equals(templateName)) {
            return "Replaced template `" + templateName + "`, which is now named `" + currentName + "`.";
        }
        return "Replaced template `" + templateName + "`.";
    }

    /** Wraps the `<template>` element of the given xml in a minimal document and parses it; null when there is none. */
    private Template parseTemplateXml(String xml) throws Exception {
        // Takes the text from the first "<template" to the end of the last "</template>", so prose
        // or other markup around the element is dropped.
        final int start = xml.indexOf("<template");
        final int end = xml.lastIndexOf("</template>");
        // No opening tag, or a closing tag that comes before it, gives null, which replaceTemplate
        // reports as a missing element.
        if (start < 0 || end < start) {
            return null;
        }
        // The snippet is wrapped in the XML declaration, the doctype with TALVITEC's public and
        // system ids, and empty declaration and system elements. This gives the parser a whole nta
        // document to read.
        final String documentXml = "<?xml version='1.0' encoding='utf-8'?>\n<!DOCTYPE nta PUBLIC '"
                + UXMLResolver.getPublicID() + "' '" + UXMLResolver.getSystemID()
                + "'>\n<nta><declaration></declaration>" + xml.substring(start, end + "</template>".length())
                + "<system></system></nta>";
        // A null document here means the wrapped text did not read as a TALVITEC document.
        final Document document = session.getDocument(documentXml);
        if (document == null) {
            return null;
        }
        final List<?> templates = document.getTemplateList();
        // Exactly one template is accepted; XML holding two template elements yields two templates
        // and therefore null.
        if (templates.size() == 1 && templates.get(0) instanceof Template) {
            return (Template) templates.get(0);
        }
        return null;
    }

    @dev.langchain4j.agent.tool.Tool("Adds a new template to the current model document")
    public final String addTemplate(
            @dev.langchain4j.agent.tool.P(
                    "The identifying name for the new template (must be unique, may use alpha-numerical "
                            + "characters and an underscore, prefer PascalCase)") String name) {
        reportProgress("⚙ add template `"+name+"`…");
        requireNonBlank(name, "name");

        Document doc = session.getDocument();
        // The template is created and named before insertion, so the insert command carries the
        // finished template.
        final Template t = doc.createTemplate();
        t.setProperty("name", name);

        // Insert after the run of templates at the start of the document
        Node lastTemplate = null;
        // Scans children from the front and stops at the first non-template; with children
        // Template A, Template B, then another element, the new template goes after B.
        for (Node c : doc.getChildren())
        {
            if (!(c instanceof Template))
            {
                break;
            }
            else
            {
                lastTemplate = c;
            }
        }
        // If the first child is not a template, lastTemplate stays null and that null is passed to
        // the insert command.
        executeCommands(doc, new InsertTemplateCommand(doc,lastTemplate,t));
        return "Added template `"+name+"`.";
    }

    @dev.langchain4j.agent.tool.Tool("Checks the model document syntax and returns the error messages if any")
    public final String checkSyntax(){
        reportProgress("⚙ check syntax…");
        return summarizeCheck(bridge.check());
    }

    static String summarizeCheck(CheckResult result) {
        // A failed check reports why it could not run instead of listing issues.
        if (result.failed()) {
            return "Could not check the model: " + result.failureMessage;
        }
        // Errors come before warnings; one error "e1" and one warning "w1" give "The model has the
        // following issues: e1; w1".
        final List<String> messages = new ArrayList<>(result.errors);
        messages.addAll(result.warnings);
        if (messages.isEmpty()) {
            return "The model has no issues.";
        }
        return "The model has the following issues: " + String.join("; ", messages);
    }

    @dev.langchain4j.agent.tool.Tool("Deletes a template from the current model, do not use when there is only one template")
    public final String deleteTemplate(
            @dev.langchain4j.agent.tool.P("The identifying name of the template to be deleted") String name){
        reportProgress("⚙ delete template `" + name +"`");
        final AbstractTemplate t = findTemplateByName(name);
        runOnEventThread(() -> session.setTemplate(t));
        return "Deleted template `" + name + "`.";
    }

    @dev.langchain4j.agent.tool.Tool("Adds a new location (automaton state) to a specific template in the TALVITEC model.")
    public final String addLocation(
            @dev.langchain4j.agent.tool.P("Name of the template to add the location to") String templateName,
            @dev.langchain4j.agent.tool.P("Name of the new location, e.g. 'Idle', 'Active'") String newLocName,
            @dev.langchain4j.agent.tool.P("X coordinate on the canvas, e.g. 0, 100") int x,
            @dev.langchain4j.agent.tool.P("Y coordinate on the canvas, e.g. 0, 100") int y,
            @dev.langchain4j.agent.tool.P("Invariant expression (e.g., 'x <= 5'), or empty text if none") String invariant,
            @dev.langchain4j.agent.tool.P("Location type: 'normal', 'urgent', or 'committed'") String locationType,
            @dev.langchain4j.agent.tool.P("Set to true if this is the starting initial location of the template") boolean initial,
            @dev.langchain4j.agent.tool.P("Rate of exponential delay distribution, (e.g. '2' or '2:5'), or empty text if none") String exponentialRate)
    {
        reportProgress("⚙ add location `"+newLocName+"` to `"+templateName+"`…");
        final Template t = getTemplate2(templateName);
        // The type is parsed before anything is created, so an unknown type fails without leaving
        // a half-built location.
        final LocationType type = LocationType.parse(requireNonBlank(locationType, "type"));
        final Location newNode = t.createLocation();
        // Coordinates are set before the labels, whose positions are placed relative to the
        // location.
        newNode.setProperty("x", x);
        newNode.setProperty("y", y);

        // The LinkedHashMap fixes the label order as name, invariant, exponential rate; null or
        // blank values are skipped and the rest are trimmed.
        final Map<String, String> labelsToAdd = new LinkedHashMap<>();
        labelsToAdd.put("name", newLocName);
        labelsToAdd.put("invariant", invariant);
        labelsToAdd.put("exponentialrate", exponentialRate);
        labelsToAdd.forEach((target, value) -> {
            if (value != null && !value.isBlank()) {
                LocationLabels.setLabelWithPosition(newNode, target, value.trim());
            }
        });
        // Only true flags are set, so a normal location carries neither the urgent nor the
        // committed property.
        if (type.urgent) {
            newNode.setProperty("urgent", Boolean.TRUE);
        }
        if (type.committed) {
            newNode.setProperty("committed", Boolean.TRUE);
        }

        // The extra commands are given as a lambda: an initial location adds one
        // SetInitialLocationCommand, otherwise the list is empty.
        insertNodeWith(t, newNode, () -> initial
                ? List.of(new SetInitialLocationCommand(newNode, true))
                : List.of());

        return "Added location `" + newLocName + "` to `" + templateName + "`.";
    }

    @dev.langchain4j.agent.tool.Tool(
            "Adds a branch point to a template, to split a transition into probabilistic branches (for "
                    + "statistical model checking). Connect it with addEdge: exactly one edge from a location "
                    + "into the branch point, which carries the select, guard and synchronisation, then one edge "
                    + "per branch from the branch point to a location, each with a probability weight and its own "
                    + "update. Returns the XPath to use in addEdge.")
    public final String addBranchPoint(
            @dev.langchain4j.agent.tool.P("Name of the template to add the branch point to") String name,
            @dev.langchain4j.agent.tool.P("X coordinate on the canvas, e.g. 0, 100") int x,
            @dev.langchain4j.agent.tool.P("Y coordinate on the canvas, e.g. 0, 100") int y)
    {
        reportProgress("⚙ add a branch point to `"+name+"`…");
        final Template t = getTemplate2(name);
        // A branch point gets only coordinates; it has no name, so it is addressed by its index.
        final BranchPoint node = t.createBranchPoint();
        node.setProperty("x", x);
        node.setProperty("y", y);
        insertNode(t, node);
        // The label is computed after insertion so the new node is found among the template's
        // branch points.
        return "Added branch point `" + branchPointLabel(t, node) + "`.";
    }

    /** The path-form name of a branch point, 1-based in document order. */
    private static String branchPointLabel(Template t, BranchPoint node) {
        // Counts branch points from 1 in child order; with three branch points the third is
        // branchpoint[3].
        int index = 1;
        for (BranchPoint bp : t.getChildrenAs(BranchPoint.class)) {
            if (bp == node) {
                return "branchpoint[" + index + "]";
            }
            index++;
        }
        // A node not among the children gets the next index past the end, for example
        // branchpoint[4] when there are three.
        return "branchpoint[" + index + "]";
    }

    @dev.langchain4j.agent.tool.Tool(
            "Retrieves a list of all locations and branch points in a specific template. Use this to find "
                    + "the exact names of source and target locations before adding a transition.")
    public final String getLocations(
            @dev.langchain4j.agent.tool.P("Name of the template to inspect") String templateName)
    {
        reportProgress("⚙ list locations of `"+templateName+"`…");
        final Template t = getTemplate2(templateName);
        final StringBuilder sb = new StringBuilder();
        sb.append("Locations in template `").append(templateName).append("`:\n");
        int count = 0;
        // The running count matches the 1-based location[n] XPath index among Location children.
        for (Location loc : t.getChildrenAs(Location.class)) {
            count++;
            final String name = (String) loc.getPropertyValue("name");
            final String inv = (String) loc.getPropertyValue("invariant");

            sb.append("- location[").append(count).append("] : ");
            // A null or blank name is shown as [Unnamed], so such a location can only be addressed
            // by its XPath.
            sb.append(name != null && !name.isBlank() ? "'" + name + "'" : "[Unnamed]");

            if (Boolean.TRUE.equals(loc.getPropertyValue("init"))) {
                sb.append(" [initial]");
            }
            if (Boolean.TRUE.equals(loc.getPropertyValue("urgent"))) {
                sb.append(" [urgent]");
            }
            if (Boolean.TRUE.equals(loc.getPropertyValue("committed"))) {
                sb.append(" [committed]");
            }
            if (inv != null && !inv.isEmpty()) {
                sb.append(" (Invariant: ").append(inv).append(")");
            }
            sb.append("\n");
        }
        // Branch points are listed after all locations; branchPointLabel rescans the children to
        // get each index.
        for (com.talvitec.model.core2.BranchPoint bp : t.getChildrenAs(com.talvitec.model.core2.BranchPoint.class)) {
            sb.append("- ").append(branchPointLabel(t, bp)).append(" : [branch point] at (")
                    .append(bp.getPropertyValue("x")).append(", ").append(bp.getPropertyValue("y")).append(")\n");
            // Branch points add to the count, so the empty message appears only when there are
            // neither locations nor branch points.
            count++;
        }
        if (count == 0) {
            return "No locations found in template `" + templateName + "`.";
        }
        return sb.toString();
    }

    @dev.langchain4j.agent.tool.Tool(
            "Deletes an element from a template: a location, a branch point or an edge (transition). Deleting "
                    + "a location or branch point also deletes the edges to and from it.")
    public final String deleteElement(
            @dev.langchain4j.agent.tool.P("Name of the template") String templateName,
            @dev.langchain4j.agent.tool.P("The name of a location, or the exact XPath of the element (e.g., "
                    + "'location[1]', 'branchpoint[1]', 'transition[2]', or the full XPath getContext reports)")
            String element)
    {
        reportProgress("⚙ delete `"+element+"` in `"+templateName+"`…");
        final Template t = getTemplate2(templateName);
        // Only locations can be found by name; an XPath may select any node, including an edge.
        final Node node = isXPath(element)
                ? resolveElement(t, element, Node.class) // a location, branch point or edge
                : findLocation(t, element); // locations alone are addressed by name
        removeNode(t, node);
        return "Deleted `" + element + "` in `" + templateName + "`.";
    }

    @dev.langchain4j.agent.tool.Tool("Modifies an existing location by changing its properties")
    public final String modifyLocation(
            @dev.langchain4j.agent.tool.P("Name of the template the location is in") String templateName,
            @dev.langchain4j.agent.tool.P("The exact XPath of the location to modify "
                    + "(e.g., 'location[1]', or the full XPath getContext reports)") String locationPath,
            @dev.langchain4j.agent.tool.P(
                     value = "New Name for the location (e.g., 'Idle', 'Active'), omit if no change is needed",
                     required = false) String newName,
            @dev.langchain4j.agent.tool.P(
                     value = "X coordinate on the canvas (e.g., 0, 100), omit if no change is needed",
                     required = false) Integer x,
            @dev.langchain4j.agent.tool.P(
                    value = "Y coordinate on the canvas (e.g., 0, 100), omit if no change is needed",
                    required = false) Integer y,
            @dev.langchain4j.agent.tool.P(
                     value = "Invariant expression (e.g., 'x <= 5'), empty text to remove it, omit if no change is needed",
                     required = false) String invariant,
            @dev.langchain4j.agent.tool.P(
                     value = "Location type: 'normal', 'urgent', or 'committed', omit if no change is needed",
                     required = false) String locationType,
            @dev.langchain4j.agent.tool.P(
                     value = "Set to true if this is the starting initial location of the template, omit if no change is needed",
                     required = false) Boolean initial,
            @dev.langchain4j.agent.tool.P(
                     value = "Rate of exponential (e.g., '2' or '2:5'), empty text to remove it, omit if no change is needed",
                     required = false) String exponentialRate)
    {
        // Only chooses which progress message is shown.
        final Boolean renaming = newName != null;
        if (renaming) {
            reportProgress("⚙ modify location at `"+locationPath+"` to `"+newName+"` in `"+templateName+"`…");
        } else {
            reportProgress("⚙ modify location at `"+locationPath+"` in `"+templateName+"`…");
        }
        final Template t = getTemplate2(templateName);
        Location locationNode = resolveElement(t, locationPath, Location.class);
        // A null or blank type means the type stays unchanged.
        final LocationType type = (locationType == null || locationType.isBlank())
                ? null
                : LocationType.parse(locationType);

        // Labels are placed relative to the location's position: read each coordinate from the
        // request or, when it is omitted, from the location itself.
        final int labelX = x != null ? x : locationNode.getX();
        final int labelY = y != null ? y : locationNode.getY();
        final List<Command> commands = new ArrayList<>();
        // A blank new name is ignored: the name can be changed but not removed.
        if (newName != null && !newName.isBlank()) {
            commands.add(LocationLabels.labelCommand(locationNode, "name", newName.trim(), labelX, labelY));
        }
        final Map<String, String> labels = new LinkedHashMap<>();
        labels.put("invariant", invariant);
        labels.put("exponentialrate", exponentialRate);
        // An omitted label is left alone, empty text removes it (the command receives null), and
        // any other value is trimmed and set.
        labels.forEach((name, value) -> {
            if (value != null) {
                commands.add(LocationLabels.labelCommand(locationNode, name, value.isBlank() ? null : value.trim(), labelX, labelY));
            }
        });
        // Coordinates are changed only for the values that were given.
        if (x != null) {
            commands.add(new SetPropertyCommand(locationNode, "x", x));
        }
        if (y != null) {
            commands.add(new SetPropertyCommand(locationNode, "y", y));
        }
        // Both flags are written together, so the new type replaces the previous one rather than
        // adding to it.
        if (type != null) {
            commands.add(new SetPropertyCommand(locationNode, "urgent", type.urgent));
            commands.add(new SetPropertyCommand(locationNode, "committed", type.committed));
        }
        // Only true is acted on; passing false leaves the initial location as it is.
        if (initial != null && initial) {
            commands.add(new SetInitialLocationCommand(locationNode, true));
        }

        // With every argument omitted nothing is executed and the location is untouched.
        if (commands.isEmpty()) {
            return "No changes were specified, so nothing was changed.";
        }
        // All changes are executed in one call on the template.
        executeCommands(t, commands.toArray(Command[]::new));
        return "Modified location `" + locationPath + "` in `" + templateName + "`.";
    }

    /** Collects the edge labels by property name, in a fixed order. */
    private static Map<String, String> edgeLabels(
            String select, String synchronisation, String guard, String assignment, String probability) {
        // The insertion order fixes the order in which labels are set and positioned: select,
        // synchronisation, guard, assignment, probability.
        final Map<String, String> labels = new LinkedHashMap<>();
        labels.put("select", select);
        labels.put("synchronisation", synchronisation);
        labels.put("guard", guard);
        labels.put("assignment", assignment);
        labels.put("probability", probability);
        return labels;
    }

    @dev.langchain4j.agent.tool.Tool(
            "Adds an edge (transition) between two locations in a template, or to or from a branch point "
                    + "(see addBranchPoint).")
    public final String addEdge(
            @dev.langchain4j.agent.tool.P("Name of the template") String templateName,
            @dev.langchain4j.agent.tool.P("Name of the source location "
                    + "OR its XPath (e.g., 'Idle', 'location[1]' or 'branchpoint[1]')")
            String srcLocationIdentifier,
            @dev.langchain4j.agent.tool.P("Name of the target location "
                    + "OR its XPath (e.g., 'Active', 'location[2]' or 'branchpoint[1]')")
            String dstLocationIdentifier,
            @dev.langchain4j.agent.tool.P("Select label, or empty string") String select,
            @dev.langchain4j.agent.tool.P("Synchronisation label (e.g., 'press?', 'press!'), or empty string") String synchronisation,
            @dev.langchain4j.agent.tool.P("Guard label (e.g., 'x >= 5'), or empty string")  String guard,
            @dev.langchain4j.agent.tool.P("Update label (e.g., 'x = 0'), or empty string")  String assignment,
            @dev.langchain4j.agent.tool.P(
                     value = "Whether this transition is controllable; omit for the default, true",
                     required = false) Boolean controllable,
            @dev.langchain4j.agent.tool.P(
                     value = "Probability weight (e.g. '3' or 'p'), only for an edge from a branch point; "
                             + "omit otherwise",
                     required = false) String probability)
    {
        reportProgress("⚙ add edge from `"+srcLocationIdentifier+"` to `"+dstLocationIdentifier+"`…");
        final Template t = getTemplate2(templateName);
        // Both ends are resolved before the edge is created, so an unknown source or target throws
        // before anything is built.
        final AbstractLocation src = findLocation(t, srcLocationIdentifier);
        final AbstractLocation dst = findLocation(t, dstLocationIdentifier);

        final Edge newEdge = t.createEdge();
        newEdge.setSource(src);
        newEdge.setTarget(dst);
        // Null or blank labels are skipped; unlike location labels the values are not trimmed.
        edgeLabels(select, synchronisation, guard, assignment, probability).forEach((key, value) -> {
            if (value != null && !value.isBlank()) {
                newEdge.setProperty(key, value);
                // The position is computed after setProperty, so getProperty then returns the
                // label property that receives the coordinates.
                final java.awt.Point pos = EdgeLabelPlacer.labelPosition(newEdge, key);
                final Property prop = newEdge.getProperty(key);
                prop.setProperty("x", pos.x);
                prop.setProperty("y", pos.y);
            }
        });
        // A missing controllable flag counts as true.
        newEdge.setProperty("controllable", controllable == null || controllable);

        insertNode(t, newEdge);

        return "Added edge from `" + srcLocationIdentifier + "` to `" + dstLocationIdentifier + "` in `" + templateName + "`.";
    }

    @dev.langchain4j.agent.tool.Tool("Modifies the specified edge (transition) with new labels")
    public final String modifyEdge(
            @dev.langchain4j.agent.tool.P("Name of the template the edge belongs to") String templateName,
            @dev.langchain4j.agent.tool.P("The XPath of the edge element to modify "
                    + "(e.g., 'transition[1]', or the full XPath getContext reports)") String edgeXPath,
            @dev.langchain4j.agent.tool.P(
                    value = "Select label, empty text to remove it, omit if no change is needed",
                    required = false) String select,
            @dev.langchain4j.agent.tool.P(
                    value = "Synchronisation label (e.g., 'press?'), empty text to remove it, "
                            + "omit if no change is needed",
                    required = false) String synchronisation,
            @dev.langchain4j.agent.tool.P(
                     value = "Guard label (e.g., 'x >= 5'), empty text to remove it, omit if no change is needed",
                     required = false)  String guard,
            @dev.langchain4j.agent.tool.P(
                     value = "Update label (e.g., 'x = 0'), empty text to remove it, omit if no change is needed",
                     required = false)  String assignment,
            @dev.langchain4j.agent.tool.P(
                     value = "Boolean of whether this edge is controllable, omit if no change is needed",
                     required = false) Boolean controllable,
            @dev.langchain4j.agent.tool.P(
                     value = "Probability weight of an edge from a branch point (e.g. '3'), empty text "
                             + "to remove it, omit if no change is needed",
                     required = false) String probability)
    {
        reportProgress("⚙ modify an edge at `"+edgeXPath+"` in `"+templateName+"`");
        final Template t = getTemplate2(templateName);
        final Edge targetEdge = resolveElement(t, edgeXPath, Edge.class);

        final List<Command> commands = new ArrayList<>();
        // An omitted label is left alone; empty text is sent as null to remove it, and other
        // values are kept untrimmed.
        edgeLabels(select, synchronisation, guard, assignment, probability).forEach((key, value) -> {
            if (value != null) {
                final String labelValue = value.isBlank() ? null : value;
                // The position is computed for every touched label, including one being removed.
                final java.awt.Point pos = EdgeLabelPlacer.labelPosition(targetEdge, key);
                commands.add(new SetPropertyWithPositionCommand(targetEdge, key, labelValue, pos.x, pos.y));
            }
        });
        // Controllable changes only when explicitly given.
        if (controllable != null) {
            commands.add(new SetPropertyCommand(targetEdge, "controllable", controllable));
        }

        // With every argument omitted the edge is untouched and no command runs.
        if (commands.isEmpty()) {
            return "No changes were specified, so nothing was changed.";
        }
        executeCommands(t, commands.toArray(Command[]::new));
        return "Modified edge `" + edgeXPath + "` in `" + templateName + "`.";
    }

    private static String toXml(Element element) {
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            FullXMLWriter.write(element, stream);
            // toString decodes the written bytes with the platform's default charset.
            return stream.toString();
        } catch (Exception e) {
            throw new ToolException("Could not write the xml: " + e);
        }
    }

    /** Tells an XPath (a leading slash or an index in brackets) from a location name. */
    private static boolean isXPath(String identifier) {
        // Blank input throws, so the name and XPath checks below never see an empty identifier.
        requireNonBlank(identifier, "element");
        // "location[1]" and "/nta/template[1]" count as XPaths and "Idle" does not; a name
        // containing "[" would also be taken as an XPath.
        return identifier.startsWith("/") || identifier.contains("[");
    }

    private static AbstractLocation findLocation(Template t, String identifier) {
        if (isXPath(identifier)) {
            // The XPath form resolves to any AbstractLocation, so branch points can be reached
            // this way.
            return resolveElement(t, identifier, AbstractLocation.class);
        }
        // Names are matched exactly against Location children only, so a branch point cannot be
        // found by name; with duplicate names the first one in child order wins.
        for (Location location : t.getChildrenAs(Location.class)) {
            if (identifier.equals(location.getPropertyValue("name"))) {
                return location;
            }
        }
        // The error names both the identifier and the template, so the agent can list locations
        // and retry.
        throw new ToolException("Location `" + identifier
                + "` not found in template `" + t.getPropertyValue("name") + "`.");
    }
}
