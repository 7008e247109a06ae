package com.talvitec.model;

/** Maps template-local text (labels, names) to the view of one process instance. */
public interface Translator {
	String translate(String text);
}
