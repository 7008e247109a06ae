/*
 * Fills the "#tree.children" lists that the trace tree model reads. A document lists its
 * declaration property, then its template children in document order, then its system property.
 * Templates and LSC templates list only their declaration property. Missing properties are created
 * with an empty value so these nodes always exist.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.util.ArrayList;
import java.util.List;

final class TreeChildrenBuilder extends AbstractVisitor {
    
    private static Property getOrCreateProperty(Element element, String name) {
        Property property = element.getLocalProperty(name);
        // Only a local property counts; when there is none, a local one is created with an empty
        // string value.
        return property != null ? property : element.setProperty(name, "");
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final void visitDocument(Document doc) {
        List<Element> children = new ArrayList<>();
        children.add(getOrCreateProperty(doc, "declaration"));
        // The children are viewed as Nodes through Iterable<?>, and only AbstractTemplate children
        // are added.
        for (Node child : (Iterable<Node>) (Iterable<?>) doc.getChildren())
            if (child instanceof AbstractTemplate)
                children.add((Element) child);
        children.add(getOrCreateProperty(doc, "system"));
        doc.setProperty("#tree.children", children);
        // The document's list is stored before the base visitor's handling runs.
        super.visitDocument(doc);
    }
    
    @Override
    public final void visitTemplate(Template template) {
        List<Element> children = new ArrayList<>();
        children.add(getOrCreateProperty(template, "declaration"));
        template.setProperty("#tree.children", children);
    }

    @Override
    public final void visitLscTemplate(LscTemplate lscTemplate) {
        List<Element> children = new ArrayList<>();
        children.add(getOrCreateProperty(lscTemplate, "declaration"));
        lscTemplate.setProperty("#tree.children", children);
    }
}
