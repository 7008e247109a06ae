package com.talvitec.model.core2;

/**
 * XPaths of properties, as Document.resolveXPath reads them.
 */
public class XPathBuilder {
	public String getXPath(Property property) {
		return property.getXPath();
	}
}
