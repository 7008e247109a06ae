package com.talvitec.model.io2;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Validates a model document against the bundled nta DTD. */
public class XMLValidator {
	/** Returns the validation messages, one a line, or null when the document is valid. */
	public String validate(InputSource source) throws DTDException, IOException {
		StringBuilder messages = new StringBuilder();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new UXMLResolver(null));
			builder.setErrorHandler(new ErrorHandler() {
				@Override
				public void warning(SAXParseException e) {
				}

				@Override
				public void error(SAXParseException e) throws SAXParseException {
					if (UXMLResolver.getSystemID().equals(e.getSystemId())) {
						throw e;
					}
					messages.append("line ").append(e.getLineNumber()).append(": ").append(e.getMessage()).append('\n');
				}

				@Override
				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			builder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new DTDException(e.getMessage(), e);
		} catch (SAXParseException e) {
			if (UXMLResolver.getSystemID().equals(e.getSystemId())) {
				throw new DTDException(e.getMessage(), e);
			}
			messages.append("line ").append(e.getLineNumber()).append(": ").append(e.getMessage()).append('\n');
		} catch (SAXException e) {
			messages.append(e.getMessage()).append('\n');
		}
		return messages.isEmpty() ? null : messages.toString();
	}
}
