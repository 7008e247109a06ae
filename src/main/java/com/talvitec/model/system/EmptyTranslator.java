package com.talvitec.model.system;

import com.talvitec.model.Translator;

/** Leaves text unchanged, for templates drawn outside a process. */
public class EmptyTranslator implements Translator {
	@Override
	public String translate(String text) {
		return text;
	}
}
