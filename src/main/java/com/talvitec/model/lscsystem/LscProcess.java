package com.talvitec.model.lscsystem;

import com.talvitec.model.core2.Document;

/**
 * The compiled LSC part of a document, as the engine returns it.
 */
public class LscProcess {
	private final Document document;

	public LscProcess(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
