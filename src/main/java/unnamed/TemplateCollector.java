/*
 * Visitor that appends each plain or LSC template it visits, and that template's name property, to
 * two lists from the caller, so that index i in both lists refers to the same template.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;

import java.util.ArrayList;

/**
 * Collects templates and names while visiting.
 */
final class TemplateCollector extends AbstractVisitor {
    private ArrayList templates, templateNames;

    TemplateCollector(ArrayList templateList, ArrayList nameList) {
        templates = templateList;
        templateNames = nameList;
    }

    @Override
    public final void visitTemplate(Template template) {
        templates.add(template);
        // The cast throws ClassCastException if the name is not a String; a null name is added as
        // null, keeping both lists the same length.
        templateNames.add((String) template.getPropertyValue("name"));
    }

    @Override
    public final void visitLscTemplate(LscTemplate lsc) {
        templates.add(lsc);
        templateNames.add((String) lsc.getPropertyValue("name"));
    }
}
