package com.talvitec.model.core2;

import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole model: global "declaration" and "system" properties, the templates as children, the
 * query list, engine "settings" and the concrete simulator plots. The version changes on every
 * persistent change below the document except in the query list, which counts its own.
 */
public class Document extends Node {
	private QueryList queryList = new QueryList();
	private Node trajectoryList = new Node(null);
	private int version;

	public Document(DocumentPrototype prototype) {
		super(prototype);
		queryList.parent = this;
		trajectoryList.parent = this;
		setCommandManager(new CommandManager());
	}

	public Template createTemplate() {
		return new Template((Element) getPropertyValue("#template"));
	}

	public LscTemplate createLscTemplate() {
		return new LscTemplate((Element) getPropertyValue("#lscTemplate"));
	}

	public AbstractTemplate findTemplate(String name) {
		for (AbstractTemplate t : getChildrenAs(AbstractTemplate.class))
			if (name.equals(t.getPropertyValue("name")))
				return t;
		return null;
	}

	/** The first template; the others follow through getNext. */
	public AbstractTemplate getTemplates() {
		return (AbstractTemplate) getFirst();
	}

	public List<AbstractTemplate> getTemplateList() {
		List<AbstractTemplate> list = new ArrayList<>();
		getChildrenAs(AbstractTemplate.class).forEach(list::add);
		return list;
	}

	public Template getLastTATemplate() {
		Template last = null;
		for (Template t : getChildrenAs(Template.class))
			last = t;
		return last;
	}

	public QueryList getQueryList() {
		return queryList;
	}

	public Node getTrajectoryList() {
		return trajectoryList;
	}

	public EngineSettings getSettings() {
		return (EngineSettings) getPropertyValue("settings");
	}

	@SuppressWarnings("unchecked")
	public List<PlotConfiguration> getConcretePlots() {
		return (List<PlotConfiguration>) getPropertyValue("concrete-sim-plots");
	}

	public void setConcretePlots(List<PlotConfiguration> plots) {
		setProperty("concrete-sim-plots", plots);
	}

	/** Writes the file: the textual form when its name ends in .xta or .ta, else XML. */
	public void save(File file) throws IOException {
		XMLWriter.save(this, file);
	}

	public void save(String fileName) throws IOException {
		save(new File(fileName));
	}

	public void saveXML(OutputStream out) throws IOException {
		XMLWriter.write(this, out);
	}

	public String getVersion() {
		return String.valueOf(version);
	}

	@Override
	protected void changed() {
		version++;
	}

	@Override
	public DocumentPrototype getPrototype() {
		return (DocumentPrototype) prototype;
	}

	/** Rebinds the whole document to the prototypes of another document prototype. */
	public void setPrototype(DocumentPrototype prototype) {
		this.prototype = prototype;
		importInto(this);
	}

	/** The element at an XPath such as /nta/template[1]/location[2]; relative paths start at /nta. */
	public Element resolveXPath(String xpath) {
		String path = xpath.endsWith("!") ? xpath.substring(0, xpath.length() - 1) : xpath;
		if (path.startsWith("/")) {
			if (!path.equals("/nta") && !path.startsWith("/nta/"))
				return null;
			path = path.substring(4);
		}
		Element e = this;
		for (String step : path.split("/"))
			if (!step.isEmpty() && (e = e.resolveStep(step)) == null)
				return null;
		return e;
	}

	@Override
	protected Element resolveStep(String step) {
		return step.equals(queryList.getTag()) ? queryList : super.resolveStep(step);
	}

	@Override
	protected String getTag() {
		return "nta";
	}

	/**
	 * Inserts copies of the nodes of src after the last node of dst, as one undoable step of
	 * dst's command manager; a copied location stays initial only where dst has none. False when
	 * the kinds differ or src is empty.
	 */
	public static boolean merge(AbstractTemplate src, AbstractTemplate dst) {
		if (src.getClass() != dst.getClass() || src.getFirst() == null)
			return false;
		AbstractTemplate copy;
		try {
			copy = (AbstractTemplate) src.clone();
		} catch (CloneNotSupportedException e) {
			return false;
		}
		List<Command> commands = new ArrayList<>();
		boolean hasInit = false;
		for (Location l : dst.getChildrenAs(Location.class))
			hasInit |= l.hasFlag("init");
		for (Node n = copy.getFirst(), next; n != null; n = next) {
			next = n.getNext();
			n.unlink();
			if (hasInit && n instanceof Location l)
				l.setProperty("init", null);
			n.importInto(dst);
			commands.add(new InsertNodeCommand(dst.getCommandManager(), dst, dst.getLast(), n));
		}
		dst.getCommandManager().execute(commands.toArray(new Command[0]));
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Document c = (Document) super.clone();
		c.queryList = (QueryList) queryList.clone();
		c.queryList.parent = c;
		c.trajectoryList = new Node(null);
		c.trajectoryList.parent = c;
		c.setCommandManager(new CommandManager());
		return c;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitDocument(this);
	}
}
