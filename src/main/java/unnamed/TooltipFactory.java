/*
 * Builds an HTML tooltip for one element and returns null when nothing would be shown. An element
 * with a non-empty "#errors" list shows only its error messages, one per line; otherwise
 * HtmlTooltipWriter visits the element. An exception thrown during the visit is printed, and
 * whatever was written before it is still returned.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.List;
import java.util.ResourceBundle;

public class TooltipFactory {
    static final ResourceBundle bundle = ResourceBundle.getBundle("locale.Editor");

    public static String buildTooltip(final Element elem, final String note) {
        final HtmlTooltipWriter wr = new HtmlTooltipWriter(note);
        final List<?> errors = (List<?>) elem.getPropertyValue("#errors");

        if (errors != null && !errors.isEmpty()) {
            assert !errors.isEmpty();
            wr.scheduleBreak();
            wr.appendEscaped(((LocatedException) errors.getFirst()).getMessage());

            for (int i = 1 ; i < errors.size() ; i++) {
                // A raw <br> goes straight to the buffer, so no paragraph break is inserted
                // between messages.
                wr.buffer.append("<br>");
                wr.appendEscaped(((LocatedException) errors.get(i)).getMessage());
            }
        } else
            try {
                elem.accept(wr);
            } catch (final Exception e) {
                e.printStackTrace(System.err);
            }

        if (wr.buffer.length() == 0)
            return null; // No further information to show
        else
            return "<html>" + wr.toString() + "</html>";
    }
}
