/*
 * Visits one model element and writes an HTML fragment describing it into a buffer, for use as a
 * tooltip. Locations, edges, messages, instance lines, precharts, updates, conditions and cuts get
 * a bold title, then the optional note in a blockquote, then the element's comments and any
 * labeled properties. A property visit writes its localized label, while element, node, document
 * and template visits throw, and the remaining visits write nothing. Paragraph spacing is lazy:
 * scheduleBreak only marks that a break is wanted, and the next write through separateParagraph
 * emits it.
 */
package unnamed;

import com.talvitec.model.core2.BranchPoint;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Nail;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.PlotConfiguration;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryExpected;
import com.talvitec.model.core2.QueryList;
import com.talvitec.model.core2.QueryResource;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.Visitor;
import com.talvitec.model.core2.lsc.Condition;
import com.talvitec.model.core2.lsc.Cut;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;
import com.talvitec.model.core2.lsc.Prechart;
import com.talvitec.model.core2.lsc.Update;

import java.util.List;
import java.util.StringTokenizer;

final class HtmlTooltipWriter
implements Visitor {
    /**
     * Package-visible so TooltipFactory can append raw line breaks between error messages and test
     * whether anything was written.
     */
    final StringBuffer buffer = new StringBuffer();
    /**
     * True once something has been written since the last quote closed; scheduleBreak requests no
     * break while it is false.
     */
    private boolean hasContent = false;
    /**
     * Set by scheduleBreak and consumed by separateParagraph, which emits one <br><br> and clears
     * it.
     */
    private boolean needsParagraphBreak = false;
    /**
     * Optional text shown in a blockquote after each title, written without escaping; null leaves
     * it out.
     */
    private final String note;

    public HtmlTooltipWriter(final String note) {
        this.note = note;
    }

    /**
     * Escapes <, >, & and double quotes as entities, turns each newline into <br> followed by the
     * newline, and writes characters at code 160 or above as numeric references, so é becomes
     * &#233;.
     */
    public final void appendEscaped(final String text) {
        separateParagraph();

        boolean prevWasWhite = false;
        final int len = text.length();

        for (int i = 0 ; i < len ; i++) {
            final char ch = text.charAt(i);

            // special-case white-space (let word-wrap treat it specially)
            if (ch == ' ') {
                // Runs of spaces alternate between a plain space and &nbsp;, so three spaces
                // become " &nbsp; " and the HTML renderer does not collapse them.
                if (prevWasWhite) {
                    // convert additional white-space from XML to HTML
                    this.buffer.append("&nbsp;"); // HTML-reserved space
                    prevWasWhite = false;
                } else {
                    // treat white-space as regular space
                    this.buffer.append(' '); // plain old text space
                    prevWasWhite = true;
                }
            } else {
                prevWasWhite = false;

                switch (ch) {
                case '\n':
                    this.buffer.append("<br>");
                    this.buffer.append(ch);
                    break;

                case '<':
                    this.buffer.append("&lt;");
                    break;

                case '>':
                    this.buffer.append("&gt;");
                    break;

                case '&':
                    this.buffer.append("&amp;");
                    break;

                case '\"':
                    this.buffer.append("&quot;");
                    break;

                default: {
                    // Masking gives the value of the UTF-16 unit, so each half of a surrogate pair
                    // is written as a separate reference.
                    final int chNum = 0xffff & ch;

                    if (chNum < 160)
                        this.buffer.append(ch); // characters below 160 are written as they are
                    else {
                        // other characters are written as numeric character references
                        this.buffer.append("&#");
                        this.buffer.append(Integer.toString(chNum));
                        this.buffer.append(';');
                    }
                }
                }
            }
        }
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }

    /**
     * Every opening write except startQuote passes through here, so a pending break lands before
     * the next content; it also marks the buffer as having content.
     */
    private void separateParagraph() {
        if (this.needsParagraphBreak) {
            this.buffer.append("<br><br>");
            this.needsParagraphBreak = false;
        }

        this.hasContent = true;
    }

    private void startBold() { separateParagraph(); this.buffer.append("<b>"); }
    private void endBold() { this.buffer.append("</b>"); }
    private void startEmphasis() { separateParagraph(); this.buffer.append("<em>"); }
    private void endEmphasis() { this.buffer.append("</em>"); }
    /**
     * Drops any pending break without emitting it, and counts the quote as content.
     */
    private void startQuote() { this.buffer.append("<blockquote>"); this.needsParagraphBreak = false; this.hasContent = true; }
    /**
     * Clearing hasContent makes a scheduleBreak right after a quote request nothing, so no extra
     * break follows a blockquote.
     */
    private void endQuote() { this.buffer.append("</blockquote>"); this.hasContent = false; }
    public final void scheduleBreak() {
        if (this.hasContent)
            this.needsParagraphBreak = true;
    }
    /**
     * Writes raw HTML without escaping; it is used for bundle texts, the note and rewrapped
     * comments.
     */
    private void appendText(final String text) {
        separateParagraph();
        this.buffer.append(text);
    }

    /**
     * Skips a missing property or an empty value; the value must be a String. The scheduled break
     * only takes effect if hasContent is still true, so directly after another quote no break is
     * added before the bold label.
     */
    private void appendLabeledProperty(final Property prop, final String label) {
        if (prop != null) {
            final String value = (String) prop.getValue();

            if (value.length() > 0) {
                scheduleBreak();
                startBold(); appendText(label); endBold();
                startQuote(); appendEscaped(value); endQuote();
            }
        }
    }

    /**
     * Writes the "comments" value emphasized inside a blockquote, rewrapped into lines of roughly
     * 50 characters.
     */
    private void appendComments(final Element elem) {
    	// Ignore nulls
        final String comments = (String) elem.getPropertyValue("comments");
        if (comments == null)
        	return;
        
        // Remove any white space characters and exclude empty comments
        final String trimComments = comments.trim();
        if (trimComments.isBlank())
        	return;
        
        
        String nComments = "";
        final StringTokenizer token = new StringTokenizer(trimComments);
        
        // This while loop is responsible for making sure that comment line breaks 
        //every 50 characters if possible.
        while (token.hasMoreTokens()) {
        	String buffer = "";
        	// Tokens are added until the line reaches 50 characters, so five ten-letter words
        	// (eleven characters each with the space) end a 55-character line; a token containing
        	// <br> flushes the line early.
        	while (buffer.length() < 50 && token.hasMoreTokens()) {
        		String nToken = token.nextToken();
        		buffer += " " + nToken;
        		if (nToken.toLowerCase().contains("<br>")) {
        			nComments += " " + buffer;
        			buffer = "";
        		}
        	}
        	// Each line gets a leading space and a trailing <br>, so the text starts with two
        	// spaces; it goes out through appendText, so markup in comments stays markup.
        	nComments += " " + buffer + "<br>";
        }
        
        startQuote(); startEmphasis(); appendText(nComments); endEmphasis(); endQuote();
    }

    // Element

    public final void visitElement(final Element elem) {
        // sneakyThrow raises this checked Exception undeclared; TooltipFactory catches it and
        // prints the stack trace.
        try { throw new Exception("No tooltip implemented for the element"); } catch (final Exception e) { throw sneakyThrow(e); }
    }

    public final void visitNode(final Node node) {
        try { throw new Exception("No tooltip implemented for the node"); } catch (final Exception e) { throw sneakyThrow(e); }
    }

    /**
     * A key missing from the bundle makes getString throw MissingResourceException; an empty label
     * writes nothing.
     */
    public final void visitProperty(final Property prop) {
        final String label = TooltipFactory.bundle.getString("ptec_" + prop.getName());

        if (label != null && label.length() > 0)
            appendText(label);
    }

    public final void visitDocument(final Document doc) {
        try { throw new Exception("No tooltip implemented for the document"); } catch (final Exception e) { throw sneakyThrow(e); }
    }

    public final void visitTemplate(final Template template) {
        try { throw new Exception("No tooltip implemented for the template"); } catch (final Exception e) { throw sneakyThrow(e); }
    }

    public final void visitLscTemplate(final LscTemplate template) {
        try { throw new Exception("No tooltip implemented for the template"); } catch (final Exception e) { throw sneakyThrow(e); }
    }

    /**
     * The title is the escaped name, or the anonymous-location text when the name is empty; the
     * note, comments, invariant and exponential rate follow, each only if present.
     */
    public final void visitLocation(final Location loc) {
        final Property invarProp = (Property) loc.getProperty("invariant");
        final Property comments = (Property) loc.getProperty("exponentialrate");

        // Property of location name.
        final String locName = ((Object) loc.getPropertyValue("name")).toString();

		startBold();
		if ((locName != null) && !locName.isEmpty()) {
			appendEscaped(locName);
		} else {
			appendText(TooltipFactory.bundle.getString("ptec_anonymousLocation"));
		}
		endBold();

		if (this.note != null) {
			startQuote();
			appendText(this.note);
			endQuote();
		}

		appendComments(loc);
		appendLabeledProperty(invarProp, TooltipFactory.bundle.getString("ptec_invariant"));
		appendLabeledProperty(comments, TooltipFactory.bundle.getString("ptec_exponentialRate"));
    }

    /**
     * A message without a target writes nothing, so buildTooltip returns null for it.
     */
    public final void visitMessage(final Message message) {
        if (message.getTarget() == null)
            return; // Incompleted message needs no information.

        String sourceText = "";
		if (message.getSource().getPropertyValue("name") != null) {
			sourceText = message.getSource().getPropertyValue("name").toString();
		}

		String targetText = "";
		if (message.getTarget().getPropertyValue("name") != null) {
			targetText = message.getTarget().getPropertyValue("name").toString();
		}
        
        // A missing or blank endpoint name is shown as "-".
        if (sourceText.isBlank()) {sourceText = "-";}
        if (targetText.isBlank()) {targetText = "-";}
        
        startBold();
        appendText(TooltipFactory.bundle.getString("ptec_messageFrom") + " ");  // Message from...
        startEmphasis(); appendEscaped(sourceText); endEmphasis();             //  ...<messsage source>...
        appendText(" " + TooltipFactory.bundle.getString("ptec_to") + " ");    //                ...to...
        startEmphasis(); appendEscaped(targetText); endEmphasis();             //        ...<message target>
        endBold();

        if (this.note != null) {
            startQuote();
            appendText(this.note);
            endQuote();
        }

        appendComments(message);
    }

    /**
     * Same layout as locations, using the anonymous-instance text for an empty name and adding no
     * labeled properties.
     */
    public final void visitInstanceLine(final InstanceLine instanceLine) {
        // Property of instance name.
        final String name = ((Object) instanceLine.getPropertyValue("name")).toString();

		startBold();
		if ((name != null) && !name.isEmpty()) {
			appendEscaped(name);
		} else {
			appendText(TooltipFactory.bundle.getString("ptec_anonymousInstance"));
		}
		endBold();

		if (this.note != null) {
			startQuote();
			appendText(this.note);
			endQuote();
		}

        appendComments(instanceLine);
    }

    public final void visitPrechart(final Prechart prechart) {
        startBold();
        appendText(TooltipFactory.bundle.getString("ptec_prechart"));
        endBold();

        if (this.note != null) {
            startQuote();
            appendText(this.note);
            endQuote();
        }

        appendComments(prechart);
    }

    /**
     * Shows the bundle's update label followed by ": expression" in emphasis, all in bold; the
     * "update" value must be non-null.
     */
    public final void visitUpdate(final Update update) {
        final String expression = ((Object) update.getPropertyValue("update")).toString();

        startBold();
        appendText(TooltipFactory.bundle.getString("ptec_update"));
        startEmphasis();
        appendEscaped(": " + expression);
        endEmphasis();
        endBold();

        if (this.note != null) {
            startQuote();
            appendText(this.note);
            endQuote();
        }

        appendComments(update);
    }

    public final void visitCondition(final Condition condition) {
        // Property of condition do not have Name.
        final String expression = ((Object) condition.getPropertyValue("condition")).toString();

        startBold();
        appendText(TooltipFactory.bundle.getString("ptec_condition"));
        startEmphasis();
        appendEscaped(": " + expression);
        endEmphasis();
        endBold();

        if (this.note != null) {
            startQuote();
            appendText(this.note);
            endQuote();
        }

        appendComments(condition);
    }

    /**
     * The emphasis pair is empty, so the output holds an empty <em></em> after the label.
     */
    public final void visitCut(final Cut cut) {
        startBold();
        appendText(TooltipFactory.bundle.getString("ptec_cut"));
        startEmphasis();
        endEmphasis();
        endBold();

        if (this.note != null) {
            startQuote();
            appendText(this.note);
            endQuote();
        }

        appendComments(cut);
    }

    public final void visitBranchPoint(final BranchPoint branchPoint) {
        // No properties of branchpoints.
    }

    // for edge
    public final void visitEdge(final Edge edge) {
        // The properties are fetched before the target check; an edge without a target writes
        // nothing and yields no tooltip.
        final Property selectProp = (Property) edge.getProperty("select");
        final Property guardProp = (Property) edge.getProperty("guard");
        final Property syncProp = (Property) edge.getProperty("synchronisation");
        final Property updateProp = (Property) edge.getProperty("assignment");
        final Property probProp = (Property) edge.getProperty("probability");
        
        if (edge.getTarget() == null)
        	return;
        
        // Endpoint names come from getName on the source and target, unlike messages, which read
        // their "name" property.
        final String from = edge.getSource().getName();
        final String to = edge.getTarget().getName();
        
		startBold();
		appendText(TooltipFactory.bundle.getString("ptec_edgeFrom") + " "); // Edge from ...
		startEmphasis(); appendEscaped(from); endEmphasis();                //   ... <souce-name> ...
		appendText(" " + TooltipFactory.bundle.getString("ptec_to") + " "); //             ... to ...
		startEmphasis(); appendEscaped(to); endEmphasis();                  //                  ... <target-name>
		endBold();

		if (this.note != null) {
			startQuote();
			appendText(this.note);
			endQuote();
		}

        appendComments(edge);
        // Labeled properties follow in a fixed order: select, guard, synchronisation, assignment,
        // probability; each empty one is skipped.
        appendLabeledProperty(selectProp, TooltipFactory.bundle.getString("ptec_select"));
        appendLabeledProperty(guardProp, TooltipFactory.bundle.getString("ptec_guard"));
        appendLabeledProperty(syncProp, TooltipFactory.bundle.getString("ptec_synchronisation"));
        appendLabeledProperty(updateProp, TooltipFactory.bundle.getString("ptec_assignment"));
        appendLabeledProperty(probProp, TooltipFactory.bundle.getString("ptec_probability"));
    }

    @Override
    public final void visitNail(Nail nail) {
    	// No tooltips for nails
    }
    
    @Override
    public final void visitQuery(Query query) {
    	// No tooltip for queries
    }

	/**
	 * These visits, like the ones for nails and queries, add nothing to the tooltip.
	 */
	@Override
	public final void visitQueries(QueryList queries) {
		
	}

	@Override
	public final void visitSettings(EngineSettings settings) {
		
	}

	@Override
	public final void visitResults(QueryResult results) {
		
	}

	@Override
	public final void visitExpect(QueryExpected expected) {
		
	}

	@Override
	public final void visitResourceList(List<QueryResource> resources) {
		
	}

	@Override
	public final void visitQueryValue(QueryValue value) {
		
	}

	@Override
	public final void visitConcretePlotConfigs(List<PlotConfiguration> plotConfigs) {
		
	}

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
