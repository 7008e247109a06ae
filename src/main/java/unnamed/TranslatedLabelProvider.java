/*
 * Renders a property label through a Translator: the base renderer produces the text, and the
 * translator maps it before display. No text ranges are ever highlighted.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.Property;

import java.util.Collections;

public final class TranslatedLabelProvider extends PropertyLabelRenderer {

    private Translator translator;

    public TranslatedLabelProvider(ViewOptions options, String format, String propertyName, Translator translator) {
        super(options, 10, format, propertyName);
        this.translator = translator;
    }

    @Override
    public final String getText(Property property) {
        String text = super.getText(property);
        return this.translator.translate(text);
    }

    @Override
    protected final Iterable<TextRange> getHighlights(Property property) {
        return Collections.emptyList();
    }

}
