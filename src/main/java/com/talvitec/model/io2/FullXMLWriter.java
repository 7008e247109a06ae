package com.talvitec.model.io2;

import com.talvitec.model.core2.Element;

import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

/** Writes the XML of any element's subtree, e.g. a lone template, without the document around it. */
public final class FullXMLWriter {
	private FullXMLWriter() {
	}

	public static void write(Element element, OutputStream stream) throws XMLStreamException {
		XMLWriter writer = new XMLWriter(stream);
		element.acceptSafe(writer);
		writer.out.flush();
	}
}
