package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.CrashSaver;
import com.talvitec.engine.connection.ServerUnavailableException;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.io2.Problem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import javax.swing.plaf.basic.BasicHTML;

/**
 * Shows errors in modal MessageDialogs that share one owner, title and icon type.
 */
public class ErrorReporter {
	private int messageType;
	private String title;
	private MainWindow owner;

	/** Create a reporter that shows dialogues with the given owner, title and message type. It's just a helper to avoid
	 * passing owner et. al. every time.
	 * @param context Title of the dialogues.
	 * @param messageType E.g JOptionPane.ERROR_MESSAGE. Drives icon.
	 */
	public ErrorReporter(MainWindow owner, String context, int messageType) {
		if (context == null)
			throw new IllegalArgumentException("Title can't be null");
		this.owner = owner;
		this.title = context;
		this.messageType = messageType;
	}

	/**
	 * Non-ASCII and HTML-special characters become numeric entities, so é becomes &#233; and <
	 * becomes &#60;. Newlines become <br>.
	 */
	private static String escapeHtml(String text) {
		StringBuilder s = new StringBuilder(Math.max(16, text.length()));
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 127 || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'){
				s.append("&#");
				s.append((int) c);
				s.append(';');
			} else
                if (c == '\n'){
                    s.append("<br>");
                } else {
                    s.append(c);
                }
		}
		return s.toString();
	}

	// Interprets first line as message, and the rest as description.
	public final void showMessage(String message) {
		// HTML strings are passed through unescaped and carry no details.
		String errorMessage, details = null;
		// Blank input still shows a dialog, using placeholder texts.
		if (message == null || message.isBlank()) {
			errorMessage = "Message is empty";
			details = "Description is empty";
		} else if (BasicHTML.isHTMLString(message))
			errorMessage = message;
		else if (message.indexOf(":\n") >= 0) {
			// Splits at the first colon-newline; for example, "Bad input:\nline 3" gives the
			// escaped title "Bad input" and the raw details "line 3".
			int seperator = message.indexOf(":\n");
			errorMessage = escapeHtml(message.substring(0, seperator).trim());
			details = message.substring(seperator + 2).trim();
		} else {
			errorMessage = escapeHtml(message.trim());
		}

		showDialog(errorMessage, details);
	}

	public final void showWithTrace(String errorMessage, Throwable t) {
		showDialog(errorMessage, stackTraceToString(t));
	}

	/** Report error if not a CancellationException */
	public void report(Throwable e) {
		// Cancellations are expected, so they produce neither a crash file nor a dialog.
		if ((e instanceof CompletionException ? e.getCause() : e) instanceof CancellationException) return; // Return without logging
		handleThrowable(e);
	}

	public void handleThrowable(Throwable t) {
		// Unwraps one level so the underlying error decides which branch runs.
		if (t instanceof CompletionException)
			t = t.getCause();

		if (t instanceof CannotEvaluateException cannotEvaluateException) {
			ErrorReporter loggerInstance = this;

			MainWindow issuesObserver = (MainWindow) loggerInstance.owner;

			CannotEvaluateException e = cannotEvaluateException;
			// A line range such as "4" or "4-7".
			String iview = Integer.toString(e.startLine);
			if (e.startLine != e.endLine)
				iview += "-" + e.endLine;
			String errorLocationInfo;

			// With no path, or with an end column of Integer.MAX_VALUE, only the message is shown.
			if (e.errorPath.isEmpty() || e.endColumn == Integer.MAX_VALUE)
				errorLocationInfo = e.getMessage();
			else {
				String path = e.errorPath;
				if(path != null && !path.isBlank()){
					Document doc = (Document) issuesObserver.repository.getDocumentRepository().get();
					if(doc != null){
						// Shows a readable element path when possible; the raw XPath is kept when
						// the document or element is missing.
						Element n = doc.resolveXPath(path);
						if(n != null)
							path = n.getFriendlyPath();
					}
				}

				errorLocationInfo = e.getMessage() + " on line " + iview + " of " + path;
				if (e.errorContext != null && !e.errorContext.isBlank()){
					errorLocationInfo = errorLocationInfo +":\n" + e.errorContext;
				}
			}
			// Escaped because the text is wrapped in <html> below.
			errorLocationInfo = errorLocationInfo
					.replace("&", "&amp;")  // Must replace ampersand first
					.replace("<", "&lt;")
					.replace(">", "&gt;")
					.replace("\n", "<br>");

			ArrayList<Problem> problems = new ArrayList<>();

			problems.add(new Problem("ERROR", e.errorPath, e.startLine, e.startColumn, e.endLine, e.endColumn, e.getMessage()));
			// Also publishes the error as a problem so it can be located in the model.
			issuesObserver.repository.getProblemsRepository().put(problems);

			loggerInstance.showDialog("<html>"+errorLocationInfo + "</html>", e.errorContext);
		} else {
			CrashSaver.SaveCrash("gui", stackTraceToString(t)); // Always save a crash report

			// Server-unavailable errors are shown without a stack trace.
			boolean showDetails = !(t instanceof ServerUnavailableException);

			String message;
			if      (t.getMessage() != null) message = t.getMessage();
			else                             message = t.toString();

			if (message == null) message = "Error message is null";
			String describtion = showDetails ? stackTraceToString(t) : null;
			showDialog(message, describtion);
		}
	}

	/** Show a dialog with an error message and details.
	 * @param message Error to show.
	 * @param details Show optional details if any exists  */
	public final void showDialog(String message, String details){
		// Blocks until the dialog is closed, since MessageDialog is modal.
		new MessageDialog(owner, title, message, details, messageType).setVisible(true);
	}

	private static String stackTraceToString(Throwable e) {
		StringWriter out = new StringWriter();
		PrintWriter s = new PrintWriter(out);
		e.printStackTrace(s);
		return out.toString();
	}
}
