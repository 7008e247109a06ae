package com.talvitec.model.io2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLResolver;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Resolves the nta DOCTYPE to the DTD bundled with the program; nothing is fetched from the network. */
public class UXMLResolver implements XMLResolver, EntityResolver {
	private static final String PUBLIC_ID = "-//Talvitec//DTD Flat System 1.0//EN";
	private static final String SYSTEM_ID = "http://www.talvitec.com/dtd/nta-1.0.dtd";
	private final List<Problem> problems;

	public UXMLResolver(List<Problem> problems) {
		this.problems = problems;
	}

	public static String getPublicID() {
		return PUBLIC_ID;
	}

	public static String getSystemID() {
		return SYSTEM_ID;
	}

	static InputStream openDTD() {
		return Objects.requireNonNull(UXMLResolver.class.getResourceAsStream("nta.dtd"), "nta.dtd");
	}

	/** The bundled DTD for our ids; an empty entity (and a warning) for any other. */
	@Override
	public InputStream resolveEntity(String publicID, String systemID, String baseURI, String namespace) {
		if (PUBLIC_ID.equals(publicID) || SYSTEM_ID.equals(systemID)) {
			return openDTD();
		}
		if (problems != null) {
			problems.add(new Problem("warning", "/nta", "Unknown DTD " + (publicID != null ? publicID : systemID) + " ignored"));
		}
		return new ByteArrayInputStream(new byte[0]);
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource source = new InputSource(resolveEntity(publicId, systemId, null, null));
		source.setSystemId(systemId);
		return source;
	}
}
