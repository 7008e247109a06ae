package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.Element;

/**
 * A simultaneous region of a chart at height y.
 */
public class Simregion extends LscNode {
	public Simregion(Element prototype) {
		super(prototype);
	}
}
