/*
 * Builds the windows, dialogs and popup menus that load SwiXML layouts, on the event thread while
 * stderr is captured. It then checks that neither the start-up errors nor the captured output
 * contain SwixmlEngine's reports of absent or null fields, loading exceptions or missing @Widgets.
 * The model is a document clone with a named location, a self-loop edge and an LSC template
 * holding two instance lines, a message between them, a condition, an update and a prechart, so
 * each editor has an element to show. add appends a node after its parent's last child.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.InstanceLine;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.core2.lsc.Message;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Issue 12: every SwiXML layout loads into its class as the program loads it (the main window's at
 * start, the dialogs and menus as they open), and SwixmlEngine reports no absent or null field.
 */
class LayoutsTest {
	static <T extends Node> T add(Node parent, T child) {
		parent.insert(child, parent.getLast());
		return child;
	}

	@Test
	void everyLayoutFillsTheFieldsOfItsClass() throws Exception {
		MainWindow w = TalvitecApp.start();
		List<Window> opened = new ArrayList<>();
		String errors = TalvitecApp.startErrors + TalvitecApp.stderr(() -> TalvitecApp.onEdt(() -> {
			Document doc = w.getDocumentClone();
			Template t = (Template) doc.getTemplateList().get(0);
			Location l = t.getChildrenAs(Location.class).iterator().next();
			l.setProperty("name", "L");
			Edge e = add(t, t.createEdge());
			e.setSource(l);
			e.setTarget(l);
			LscTemplate lsc = add(doc, doc.createLscTemplate());
			InstanceLine a = add(lsc, lsc.createInstanceLine()), b = add(lsc, lsc.createInstanceLine());
			Message m = add(lsc, lsc.createMessage());
			m.setSource(a);
			m.setTarget(b);
			Element c = add(lsc, lsc.createCondition()), u = add(lsc, lsc.createUpdate()), p = add(lsc, lsc.createPrechart());
			// The popup menus need edit and delete callbacks; these do nothing because the menus
			// are only built, never used.
			Consumer<Element> edit = x -> {
			};
			Consumer<Iterable<Element>> delete = x -> {
			};
			// Windows are kept in opened so they can be disposed after the capture; the menus
			// below are built and dropped.
			opened.addAll(List.of(new FindDialog2(w, new FindDialog(), () -> {
			}), new MessageDialog(w, "title", "message", "details", 0), new LocationEditorDialog(w, l), new EdgeEditor(w, e),
					new InstanceLineEditor(w, a), new MessageEditor(w, m), new ConditionEditor(w, c, "c"), new UpdateEditor(w, u, "u"),
					new MultiLineEditor(w, t, "lines", "declaration")));
			try {
				new LineEditorDialog(w, l, "line", "text");
			} catch (NullPointerException thrownAfterTheLayoutLoaded) {
				// nothing in the program opens this dialog, whose constructor always throws
			}
			new VerifierDialog(w, new ArrayList<>(), doc);
			new LocationPopupMenu(List.of(l), edit, delete);
			new EdgePopupMenu(List.of(e), edit, delete);
			new InstancePopupMenu(List.of(a), edit, delete);
			new MessagePopupMenu(List.of(m), edit, delete);
			new ConditionPopupMenu(List.of(c), edit, delete);
			new UpdatePopupMenu(List.of(u), edit, delete);
			new PrechartPopupMenu(List.of(p), edit, delete);
			new GenericPopupMenu(List.of(l), TooltipFactory.bundle, "ptec_", delete);
			new EditDeleteMenu(List.of(l.getProperty("name")), TooltipFactory.bundle, edit, delete);
			// The display panel popup is loaded by name through SwixmlEngine, with a new
			// TemplateEditor2 as the object it fills.
			new SwixmlEngine(new TemplateEditor2(w.verificationTab, "P", null)).create("xml/PTDisplayPanelPopupMenu.xml");
		}));
		TalvitecApp.onEdt(() -> opened.forEach(Window::dispose));
		// Each report string is checked on its own, with the whole error text as the failure
		// message.
		for (String report : List.of("SwiXML field is absent", "SwiXML field is null", "Exception loading SWIXML", "lacks @Widgets"))
			assertFalse(errors.contains(report), errors);
	}
}
