package com.talvitec.model.io2;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** Validates a model document against the bundled nta DTD. */
public class XMLValidator {
	/**
	 * Returns the validation messages, one a line, or null when the document is valid. A DTD that
	 * cannot be read, the bundled one or the document's own declarations before its root element,
	 * throws DTDException with the parser's message.
	 */
	public String validate(InputSource source) throws DTDException, IOException {
		StringBuilder messages = new StringBuilder();
		DefaultHandler handler = new DefaultHandler() {
			boolean inRoot;

			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
				return new UXMLResolver(null).resolveEntity(publicId, systemId);
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				inRoot = true;
			}

			@Override
			public void error(SAXParseException e) throws SAXParseException {
				if (UXMLResolver.getSystemID().equals(e.getSystemId()))
					throw e;
				messages.append("line ").append(e.getLineNumber()).append(": ").append(e.getMessage()).append('\n');
			}

			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				throw inRoot ? e : new SAXException(new DTDException(e.getMessage(), e));
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true);
			factory.newSAXParser().parse(source, handler);
		} catch (ParserConfigurationException e) {
			throw new DTDException(e.getMessage(), e);
		} catch (SAXParseException e) {
			if (UXMLResolver.getSystemID().equals(e.getSystemId()))
				throw new DTDException(e.getMessage(), e);
			messages.append("line ").append(e.getLineNumber()).append(": ").append(e.getMessage()).append('\n');
		} catch (SAXException e) {
			if (e.getException() instanceof DTDException dtd)
				throw dtd;
			messages.append(e.getMessage()).append('\n');
		}
		return messages.isEmpty() ? null : messages.toString();
	}
}
