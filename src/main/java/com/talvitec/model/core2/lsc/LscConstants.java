package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.CommonConstants;

import java.awt.Color;

/**
 * Layout and colour constants of the LSC editor.
 */
public interface LscConstants extends CommonConstants {
	/** Step by which the grid zoom actions change the grid spacing. */
	int GRIDCHANGE = 5;
	Color INSTANCE_LINE_COL = new Color(0x404040);
	Color CONDITION_HOT_COL = new Color(0xc00000);
	Color CONDITION_COLD_COL = new Color(0x0050c0);
}
