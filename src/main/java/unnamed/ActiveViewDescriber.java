/*
 * Builds a Markdown-style text summary of what the user is looking at: a heading, the active tab's
 * title, then one description chosen by which panel is active. For the diagram view it branches on
 * the current view element (template, property, document or other element), and for a template it
 * lists the canvas selection, folding properties and nails into the element that owns them. It
 * also records the document version on the first call and, on any later call, adds a note when the
 * version differs from that first one. Element names go through friendlyNameOf, which turns any
 * failure into null so one element cannot break the whole description.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Property;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActiveViewDescriber {
    private final EditorContext context;
    /**
     * Baseline version, taken only when the field is null and afterwards just compared against, so
     * once the model changes the "changed" note repeats on every later call. Being public, it can
     * be set back to null from outside to take a new baseline.
     */
    public String lastVersion = null;

    public ActiveViewDescriber(final EditorContext context) {
        this.context = context;
    }

    /**
     * Returns "No active tab" when getCommandManager yields null; a tab that matches none of the
     * three known panels still gets the heading and title but no further sentence.
     */
    public final String describeActiveView() {
        ZoomablePanel activeTab = context.getCommandManager();
        if (activeTab == null) {
            return "No active tab";
        }

        final StringBuilder b = new StringBuilder();
        b.append("## Active View\n");
        b.append("- **Current Tab:** ").append(activeTab.getTitle()).append("\n\n");

        // The branches compare by identity (==), so the active tab must be the very object the
        // context returns for that panel.
        if (activeTab == context.getDiagramView()) {
            final var el = context.getCurrentView();
            // Templates and properties are tested before the null/Document case; any other element
            // is described by class, name and XPath, e.g. "The user has selected Location 'start'
            // (xpath)."
            final String info = el instanceof AbstractTemplate t ? describeTemplate(t)
                    : el instanceof Property p ? describeProperty(p)
                    : el == null || el instanceof Document ? "The user has the project view selected."
                    : "The user has selected " + describeElement(el) + ".";
            b.append(info);
        } else if (activeTab == context.getSimulator()) {
            b.append("The user is in the verifier.");
        } else if (activeTab == context.getMainWindow()) {
            b.append("The user is in Yggdrasil.");
        }

        // On the first call the baseline is taken just before the comparison, so that call never
        // reports a change; the note can only appear from the second call on.
        if (lastVersion == null) {
            lastVersion = context.getDocument().getVersion();
        }
        if (!context.getDocument().getVersion().equals(lastVersion)) {
            b.append("The user has changed the model.");
        }

        return b.toString();
    }

    /**
     * Starts from the property's friendly name and XPath; if the context holds selection state for
     * it, appends either the caret position (empty selection) or the selected text in a fenced
     * block. Selections over 2000 characters are cut to the first 2000 and followed by a count of
     * the rest, e.g. 2500 selected characters show 2000 and "(500 more characters selected)".
     */
    private String describeProperty(final Property p) {
        final String result = "The user is editing the " + friendlyNameOf(p) + " (" + p.getXPath() + ").";
        var s = context.getProperty(p);
        if (s == null)
            return result;

        if (s.text.isEmpty()) {
            return result + "\nThe cursor is at line " + s.startLine + ", column " + s.startColumn + ".";
        } else {
            String content = s.text;
            String extra = "";
            if (content.length() > 2000) {
                extra = "\n(" + (content.length() - 2000) + " more characters selected)";
                content = content.substring(0, 2000);
            }
            // A newline is added before the closing fence only when the content doesn't already
            // end with one, so the fence always starts its own line.
            return result
                    + "\nSelected text, from line " + s.startLine + ", column " + s.startColumn
                    + " to line " + s.endLine + ", column " + s.endColumn + ":\n"
                    + "```\n" + content + (content.endsWith("\n") ? "" : "\n") + "```"
                    + extra;
        }
    }

    /**
     * Each selected element yields at most one entry, in selection order: the LinkedHashMap is
     * keyed by the element described, so putIfAbsent drops repeats.
     */
    private String describeTemplate(final AbstractTemplate t) {
        final StringBuilder desc = new StringBuilder();
        desc.append("- **Template:** ").append(friendlyNameOf(t)).append("\n\n");
        final var selection = context.getSelection();

        // If a property belongs to a location or edge, describe the associated owner; don't also describe the property
        final Map<Element, String> elementsToDescribe = new LinkedHashMap<>();
        for (final Iterator<Element> iter = selection.iterator(); iter.hasNext();) {
            final Element el = iter.next();

            Element owner = el;
            // Climbs past any chain of Property and Nail parents to the first ancestor of another
            // type, or to null if the chain runs out.
            while (owner != null && (owner instanceof Property || owner instanceof Nail)) {
                owner = owner.getParent();
            }

            // An element that is neither a Property nor a Nail (owner == el), or one with no such
            // ancestor, is described as itself.
            if (owner == null || owner == el) {
                elementsToDescribe.putIfAbsent(el, describeElement(el));
            } else {
                // A nail, or a property whose owner is itself selected, collapses into its owner;
                // e.g. selecting an edge together with two of its nails gives a single entry for
                // the edge.
                if (el instanceof Nail || selection.contains(owner)) {
                    elementsToDescribe.putIfAbsent(owner, describeElement(owner));
                } else {
                    // Only a Property can reach this branch, because owner != el means el is a
                    // Property or Nail and nails took the branch above, so the cast holds.
                    final Property p = (Property) el;
                    var v = p.getValue();
                    // Whitespace runs become single spaces and text longer than 200 characters is
                    // cut to 200 plus "...".
                    var text = v == null ? "" : v.toString().replaceAll("\\s+", " ").trim();
                    if (text.length() > 200) {
                        text = text.substring(0, 200) + "...";
                    }
                    // The case null arm maps an unnamed property to "label"; any name other than
                    // the three renamed ones is shown as it is.
                    String name = switch (p.getName()) {
                        case "exponentialrate" -> "exponential rate";
                        case "name" -> "name label";
                        case "assignment" -> "update";
                        case null -> "label";
                        default -> p.getName();
                    };
                    elementsToDescribe.putIfAbsent(el, "the " + name + " `" + text + "` of " + describeElement(owner));

                }
            }
        }
        if (elementsToDescribe.isEmpty()) {
            desc.append("Nothing is selected on the canvas.");
        } else {
            // The count is the number of entries after folding, not the raw selection size.
            desc.append("Selected on canvas (").append(elementsToDescribe.size()).append("):\n");
            for (final var s : elementsToDescribe.values()) {
                desc.append("- ").append(s).append("\n");
            }
        }
        return desc.toString();
    }

    /**
     * Produces "ClassName 'friendly name' (xpath)", leaving out the quoted part when
     * friendlyNameOf returns null.
     */
    private static String describeElement(final Element el) {
        final String friendlyName = friendlyNameOf(el);
        return el.getClass().getSimpleName()
                + (friendlyName == null ? "" : " '" + friendlyName + "'")
                + " ("
                + el.getXPath()
                + ")";
    }

    /**
     * Catches Throwable, errors included, so any failure while getting a name yields null instead
     * of aborting the description.
     */
    private static String friendlyNameOf(final Element el) {
        try {
            return el.getFriendlyName();
        } catch (final Throwable e) {
            return null;
        }
    }
}
