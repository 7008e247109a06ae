/*
 * Walks a document or template tree and adds an ErrorMatch to matches for every occurrence of
 * searchText in a string property value. Callers must set matches and searchText before visiting.
 * Declarations are searched first when included; templates then search their other properties
 * before their child nodes, while documents search child nodes first. Failures in a single visit
 * can be isolated with acceptSafely.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.XPathBuilder;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TextSearchVisitor
extends AbstractVisitor {
    ArrayList<ErrorMatch> matches;
    final XPathBuilder xpathBuilder = new XPathBuilder();
    String searchText;
    /**
     * When false, values are lowercased with Locale.ROOT before comparing, but searchText is used
     * as given.
     */
    boolean caseSensitive = true;
    /**
     * When false, a document is skipped entirely, not just its declaration, and templates skip
     * only their declaration.
     */
    boolean includeDeclarations = true;

    final String normalize(final String str) {
        return this.caseSensitive ? str : str.toLowerCase(Locale.ROOT);
    }

    /**
     * Prints and swallows any exception from a visit, so the matches collected before it stay in
     * place.
     */
    final void acceptSafely(final Element element) {
        try {
            element.accept(this);
        } catch (final Exception e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public final void visitProperty(final Property prop) {
        if (prop.getValue() instanceof String) {
            // search for multiple instances
            final String value = normalize((String) prop.getValue());

            // Matches never overlap: searching "aa" in "aaaa" resumes after each hit, giving
            // offsets 0 and 2 only.
            int offset = value.indexOf(this.searchText);
            while (offset >= 0) {
                this.matches.add(new ErrorMatch(this, prop, offset, this.searchText.length()));
                offset = value.indexOf(this.searchText, offset + this.searchText.length());
            }
        }

        // visit rest of element
        visitElement(prop);
    }

    @Override
    public final void visitTemplate(final Template template) {
        // visitOtherProperties excludes the declaration by identity, so it is searched at most
        // once and not at all when declarations are excluded.
        final Property decl = (Property) template.getProperty("declaration");
        if (decl != null && this.includeDeclarations)
            decl.accept(this);
        visitOtherProperties(template, decl);

        for (Node node : (Iterable<Node>) (Iterable) template.getChildren())
            node.accept(this);
    }

    @Override
    public final void visitLscTemplate(final LscTemplate lsctemplate) {
        final Property decl = (Property) lsctemplate.getProperty("declaration");
        if (decl != null && this.includeDeclarations)
            decl.accept(this);
        visitOtherProperties(lsctemplate, decl);

        for (Node node : (Iterable<Node>) (Iterable) lsctemplate.getChildren())
            node.accept(this);
    }

    @Override
    public final void visitDocument(final Document doc) {
        if (!this.includeDeclarations)
            return;

        final Property decl = (Property) doc.getProperty("declaration");
        if (decl != null)
            decl.accept(this);

        // Child nodes come before the remaining properties here, the reverse of the template
        // order.
        for (Node node : (Iterable<Node>) (Iterable) doc.getChildren())
            node.accept(this);

        visitOtherProperties(doc, decl);
    }

    /**
     * Visits every property except decl and keys starting with "#", such as the "#errors" list
     * that TooltipFactory reads; a null decl leaves only the "#" filter.
     */
    private void visitOtherProperties(final Element elem, final Property decl) {
        for (Map.Entry entry : (Set<Map.Entry>) (Set) elem.getProperties().entrySet()) {
            final String key = (String) entry.getKey();
            final Property prop = (Property) entry.getValue();
            if (prop != decl && !key.startsWith("#"))
                prop.accept(this);
        }
    }
}
