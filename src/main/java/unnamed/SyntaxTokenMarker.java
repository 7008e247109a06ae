/*
 * Sets up syntax coloring for the model's declaration language. The static block fills one shared
 * keyword table once, before any marker is built, and the constructor hands that table to the C
 * token marker, which does the rest of the scanning.
 */
package unnamed;

import org.syntax.jedit.KeywordMap;
import org.syntax.jedit.tokenmarker.CTokenMarker;
import org.syntax.jedit.tokenmarker.Token;

/**
 * Highlights the C-like declaration language of the model: comments, strings, keywords, types and
 * the boolean constants.
 */
final class SyntaxTokenMarker extends CTokenMarker {
	private static final KeywordMap keywords = new KeywordMap(false);

	static {
		for (String k : ("const urgent broadcast meta typedef struct return if else for while do break continue switch case "
				+ "default system process commit priority progress state init trans select guard sync assign forall exists sum").split(" "))
			keywords.add(k, Token.KEYWORD1);
		// Type names get their own keyword color, apart from statements and quantifiers.
		for (String k : "int bool clock chan void double scalar string".split(" "))
			keywords.add(k, Token.KEYWORD2);
		keywords.add("true", Token.LITERAL2);
		keywords.add("false", Token.LITERAL2);
	}

	SyntaxTokenMarker() {
		super(false, keywords);
	}
}
