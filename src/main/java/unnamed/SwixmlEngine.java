/*
 * SwiXML engine set up for this application. It registers tags for the application's own
 * components and an icon converter. After a layout is inserted, it names each component that has
 * an id after that id and checks that the fields listed in the content pane's TypeAliases
 * annotation were filled. A root object given at construction serves as the client for looking up
 * actions and fields. create renders a layout through a new engine that shares this client, while
 * load inserts into an existing container; both print failures to standard error and do not
 * rethrow.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import org.swixml.ConverterLibrary;
import org.swixml.Parser;
import org.swixml.SwingEngine;
import org.w3c.dom.Document;

public final class SwixmlEngine extends SwingEngine {
	/**
	 * Always true in this class; it controls the field report in insert.
	 */
	private boolean checkWidgetFields = true;
	/**
	 * Stays null with the no-argument constructor, in which case getClient falls back to
	 * SwingEngine's own client.
	 */
	private Object root;

	public SwixmlEngine() {
		super();
		registerComponents();
	}

	public SwixmlEngine(Object root) {
		// super(root) would start a script engine, which this JDK lacks.
		this.root = root;
		registerComponents();
	}

	/** Actions and fields named in a layout are looked up on the root given at construction. */
	@Override
	public Object getClient() {
		return root != null ? root : super.getClient();
	}

	private void registerComponents() {
		// Adds caption to the parser's static set of localized attributes, which is shared by
		// every parser.
		Parser.LOCALIZED_ATTRIBUTES.add("caption");

		getTaglib().registerTag("modepanel", DetachableSplitPanel.class);
		getTaglib().registerTag("domtextfield", PropertyTextArea.class);
		getTaglib().registerTag("domcombobox", PropertyComboBox.class);
		getTaglib().registerTag("strut", Strut.class);
		getTaglib().registerTag("tab", ZoomablePanel.class);
		getTaglib().registerTag("variableTree", VariableTree.class);
		getTaglib().registerTag("ganttPane", MainScrollPane.class);
		getTaglib().registerTag("queryeditor", QueryEditor.class);
		getTaglib().registerTag("trajectoryPane", PlotTabs.class);
		getTaglib().registerTag("hidingSplitPane", SplitPanel.class);
		getTaglib().registerTag("dropdownbutton", MenuToggleButton.class);
		getTaglib().registerTag("stackbar", MultiProgressBar.class);
		getTaglib().registerTag("concretetransitionchooser",
				SimulatorPanel.class);
		getTaglib().registerTag("finddialog", FindDialog.class);
		getTaglib().registerTag("fitscrollpane", RowLimitedScrollPane.class);

		// Sends both Icon and ImageIcon attribute values through IconConverter, so theme
		// directories and sized SVG names apply to both.
		ConverterLibrary cl = ConverterLibrary.getInstance();
		IconConverter iconConverter = new IconConverter();
		cl.register(Icon.class, iconConverter);
		cl.register(ImageIcon.class, iconConverter);
	}

	/**
	 * Searches the class and then its superclasses for a declared field of any visibility,
	 * stopping before Object; returns null when no class declares it.
	 */
	private static Field findField(Class<?> cl, String name) {
		Field field = null;
		while (cl != Object.class && field == null) {
			try {
				field = cl.getDeclaredField(name);
			} catch (NoSuchFieldException nsf) {
				cl = cl.getSuperclass();
			}
		}
		return field;
	}

	@Override
	public final void insert(org.w3c.dom.Document document, Container contentPane) throws Exception {
		super.insert(document, contentPane);
		// The root's fields are also mapped unless the root is the content pane itself.
		if (root != contentPane) mapMembers(root);

		// For all components with an id, set the component name to that id.
		for (Map.Entry entry : (Set<Map.Entry>) (Set) getIdMap().entrySet()) {
			Object o = entry.getValue();
			if (o instanceof Component) {
				Component c = (Component) o;
				// A component that already has a name keeps it; only unnamed components take their
				// id.
				if (c.getName() == null) {
					c.setName((String) entry.getKey());
				}
			}
		}

		// Report widget fields listed in the annotation that are absent or
		// were left null.
		if (checkWidgetFields) {
			Class<?> cl = contentPane.getClass();
			// Classes in the javax.swing package, such as a plain JDialog, are not checked.
			if (!cl.getPackage().equals(JDialog.class.getPackage())) {
				String className = cl.getName();
				TypeAliases widgets = cl.getAnnotation(TypeAliases.class);
				// Without the annotation, a message is printed and the check stops; the insertion
				// itself has already finished by then.
				if (widgets == null) {
					System.err.println("Class " + className
							+ " lacks @Widgets annotation.");
					return;
				}

				for (String fname : widgets.names()) {
					// A listed field may be declared in a superclass, which is why the search goes
					// upward.
					Field f = findField(cl, fname);
					if (f == null) {
						System.err.println("SwiXML field is absent: "
								+ className + "." + fname);
					} else {
						// setAccessible allows private fields to be read. Missing and null fields
						// are only printed, never thrown.
						f.setAccessible(true);
						try {
							Object val = f.get(contentPane);
							if (val == null) {
								System.err.println("SwiXML field is null: "
										+ className + "." + fname);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

	}

	/**
	 * Failures are printed and swallowed, so the caller cannot tell whether the layout loaded.
	 */
	public final void load(String name, Container contentPane) {
		try {
			insert(name, contentPane);
		} catch (Exception e) {
			System.err.println("Exception loading SWIXML: " + name);
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when rendering fails.
	 */
	public final Container create(String name) {
		try {
			// insert() keeps its container as the client, and render() would return that client.
			return new SwixmlEngine(getClient()).render(name);
		} catch (Exception e) {
			System.err.println("Exception loading SWIXML: " + name);
			e.printStackTrace();
			return null;
		}
	}
}
