package com.talvitec.ai;

/**
 * LangChain4J assistant with a plain String-in / String-out chat method.
 * */
public interface Assistant {

	/** Standard string-to-string inference */
	String chat(String userMessage);

}
