package com.talvitec.model.core2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Root of the model tree. Every element has a parent, an optional prototype supplying inherited
 * property values, named properties and listeners. Events reach the listeners of the element and
 * of every element in its prototype chain, so a listener on a prototype hears all its instances.
 */
public abstract class Element implements Cloneable {
	Element parent;
	protected Element prototype;
	private Map<String, Property> properties = new LinkedHashMap<>();
	private List<EventListener> listeners = new ArrayList<>();
	private CommandManager commandManager;

	protected Element(Element prototype) {
		this.prototype = prototype;
	}

	public Element getParent() {
		return parent;
	}

	public Document getDocument() {
		Element e = this;
		while (e != null && !(e instanceof Document))
			e = e.getParent();
		return (Document) e;
	}

	public AbstractTemplate getTemplate() {
		Element e = this;
		while (e != null && !(e instanceof AbstractTemplate))
			e = e.getParent();
		return (AbstractTemplate) e;
	}

	public Element getPrototype() {
		return prototype;
	}

	/** The named property, inherited from the prototype chain when not set here. */
	public Property getProperty(String name) {
		Property p = properties.get(name);
		return p != null || prototype == null ? p : prototype.getProperty(name);
	}

	public Property getLocalProperty(String name) {
		return properties.get(name);
	}

	public Object getPropertyValue(String name) {
		Property p = getProperty(name);
		return p == null ? null : p.getValue();
	}

	public boolean isPropertyLocal(String name) {
		return properties.containsKey(name);
	}

	public boolean hasFlag(String name) {
		return Boolean.TRUE.equals(getPropertyValue(name));
	}

	public Map<String, Property> getProperties() {
		return properties;
	}

	/** Sets the local value and tells the listeners; null removes the local property. */
	public Property setProperty(String name, Object value) {
		Object old = getPropertyValue(name);
		Property p = properties.get(name);
		if (value == null) {
			if (p != null) {
				properties.remove(name);
				p.fireChanged(old, getPropertyValue(name));
			}
			return p;
		}
		if (p == null)
			p = createProperty(name);
		p.value = value;
		p.fireChanged(old, value);
		return p;
	}

	/** Makes p, taken out earlier, the local property again with the given value; null p removes it. */
	void restoreProperty(String name, Property p, Object value) {
		if (p == null || properties.get(name) == p) {
			setProperty(name, value);
			return;
		}
		Object old = getPropertyValue(name);
		properties.put(name, p);
		p.value = value;
		p.fireChanged(old, value);
	}

	/** The local property, created with a null value and no event when absent. */
	Property createProperty(String name) {
		Property p = properties.get(name);
		if (p == null) {
			p = new Property(prototype == null ? null : prototype.getProperty(name), name);
			p.parent = this;
			properties.put(name, p);
		}
		return p;
	}

	/** Resolves "key/key/property": each key names a property whose value is the next element. */
	public Property getPropertyFromPath(String path) {
		int i = path.lastIndexOf('/');
		return getElementFromPath(path.substring(0, i + 1)).getProperty(path.substring(i + 1));
	}

	Element getElementFromPath(String path) {
		Element e = this;
		for (String key : path.split("/"))
			if (!key.isEmpty())
				e = (Element) e.getPropertyValue(key);
		return e;
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	/** Delivers an event to the listeners of this element and of its prototype chain. */
	protected void fire(Consumer<AbstractEventListener> event) {
		for (Element e = this; e != null; e = e.prototype)
			e.fireLocal(event);
	}

	void fireLocal(Consumer<AbstractEventListener> event) {
		for (EventListener l : listeners.toArray(new EventListener[0]))
			if (l instanceof AbstractEventListener a)
				event.accept(a);
	}

	/** Called when the persistent content below this element changes. */
	protected void changed() {
		if (parent != null)
			parent.changed();
	}

	public CommandManager getCommandManager() {
		return commandManager;
	}

	public void setCommandManager(CommandManager commandManager) {
		this.commandManager = commandManager;
	}

	public void accept(Visitor visitor) {
		visitor.visitElement(this);
	}

	/** Like accept, with any checked exception of the visitor wrapped as unchecked. */
	public void acceptSafe(Visitor visitor) {
		try {
			accept(visitor);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A deep copy with its properties, detached and without listeners. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Element c = (Element) super.clone();
		c.parent = null;
		c.listeners = new ArrayList<>();
		c.commandManager = null;
		c.properties = new LinkedHashMap<>();
		for (Property p : properties.values()) {
			Property q = (Property) p.clone();
			q.parent = c;
			c.properties.put(q.getName(), q);
		}
		return c;
	}

	/** Binds a copy to the prototypes of the element it is about to be inserted into. */
	public void importInto(Element target) {
		String key = getPrototypeKey();
		if (key != null)
			prototype = (Element) target.getPropertyValue(key);
		rebindProperties();
	}

	void rebindProperties() {
		for (Property p : properties.values()) {
			p.prototype = prototype == null ? null : prototype.getProperty(p.getName());
			p.rebindProperties();
		}
	}

	/** The key under which a template or document holds this kind's prototype, or null. */
	protected String getPrototypeKey() {
		return null;
	}

	/** The element name used in XML and XPaths. */
	protected String getTag() {
		return getClass().getSimpleName().toLowerCase();
	}

	/** The XPath step of a property of this element. */
	protected String getPropertyTag(String name) {
		return name;
	}

	public String getXPathTag() {
		return getTag();
	}

	public String getXPath() {
		return (parent == null ? "" : parent.getXPath()) + "/" + getXPathTag();
	}

	/** The element addressed by one XPath step below this one, or null. */
	protected Element resolveStep(String step) {
		int i = step.indexOf("[@kind=");
		return getLocalProperty(i < 0 ? step : step.substring(i + 8, step.length() - 2));
	}

	public String getFriendlyName() {
		return getPropertyValue("name") instanceof String s && !s.isEmpty() ? s : getXPathTag();
	}

	public String getFriendlyPath() {
		return parent == null || parent instanceof Document ? getFriendlyName() : parent.getFriendlyPath() + "." + getFriendlyName();
	}

	public int getX() {
		return getPropertyValue("x") instanceof Number n ? n.intValue() : 0;
	}

	public int getY() {
		return getPropertyValue("y") instanceof Number n ? n.intValue() : 0;
	}

	public Color getLocalColor() {
		Property p = getLocalProperty("color");
		return p == null ? null : (Color) p.getValue();
	}

	public Color getColor() {
		return (Color) getPropertyValue("color");
	}
}
