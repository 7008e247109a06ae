/*
 * Records one occurrence of a search inside a string property value, as a character range plus
 * line and column positions derived from that value. The constructor locates the property through
 * the visitor's XPath builder and keeps the text of the line where the match starts, for display.
 * toString prints "line:column" padded to eight characters, followed by that line text. The range
 * is exposed through TextRange so callers can check it against the text before using it.
 */
package unnamed;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

public final class ErrorMatch
implements TextRange {
    public final Property property;
    private String lineText;
    private String xpath;
    private int line;
    private int column;
    private int endLine;
    private int endColumn;

    public final int start;
    public final int end;
    public boolean focused;

    ErrorMatch(final TextSearchVisitor visitor,
               final Property prop,
               final int offset,
               final int length) {
        this.property = prop;
        final String value = (String) prop.getValue();
        this.start = offset;
        this.end = offset + length;
        this.xpath = visitor.xpathBuilder.getXPath(prop);

        // A line start is the index just after the last newline before the offset, so the start
        // and end columns are 0-based within the line that each end falls on.
        final int startPos = lineStart(value, offset);
        final int endPos = lineStart(value, offset + length);
        // Searching from end-1 means that a match ending in a newline cuts the line text at that
        // newline; otherwise the line text runs to the next newline or to the end of the value.
        final int lineEnd = value.indexOf("\n", Math.max(0, this.end-1));
        this.lineText = value.substring(startPos, lineEnd == -1 ? value.length() : lineEnd);

        this.column = this.start - startPos;
        this.endColumn = this.end - endPos;
        // Line numbers are 1-based: for "ab\ncd" with a match at offset 4, one newline is found
        // before it, so the line is 2 and the column is 4-3=1.
        this.line = countLinesBefore(value, this.start);
        this.endLine = countLinesBefore(value, this.end);
    }

    public final Element getOwnerElement() {
        final AbstractTemplate template = (AbstractTemplate) property.getTemplate();

        // declarations and properties without a template are their own owner
        return property.getName().equals("declaration") || template == null
               ? property
               : (Element) template;
    }

    private static int lineStart(final String text, final int offset) {
        final int nl = text.lastIndexOf("\n", offset - 1);
        return nl == -1 ? 0 : nl + 1;
    }

    private static int countLinesBefore(final String text, final int offset) {
        int count = 0;
        int poffset = offset;

        while (poffset != -1) {
            count++;
            poffset = text.lastIndexOf('\n', poffset - 1);
        }

        return count;
    }

    @Override
    public final String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(this.line).append(':').append(this.column);

        while (buf.length() < 8) buf.append(' ');
        buf.append(this.lineText);

        return buf.toString();
    }

	@Override
	public final int getStart() {
		return start;
	}

	@Override
	public final int getEnd() {
		return end;
	}
}
