package com.talvitec.model.core2;

import java.awt.Color;

/**
 * Layout and colour constants of the model editors.
 */
public interface CommonConstants {
	/** Height of a label row. */
	int LEVEL = 15;
	/** Smallest grid spacing. */
	int GRIDMIN = 10;
	Color PROCESS_FOREGROUND_COL = new Color(0x404040);
	Color GRIDCOLOR = new Color(0xd8d8d8);
	Color AREA_SELECT_COL = new Color(0x3366ff);
	Color SELECTED_COL = new Color(0x1a5fd0);
	Color EMPH_COL = new Color(0xe07000);
	Color MOUSE_OVER_REL_COL = new Color(0x30a030);
	Color PART_COV_COL = new Color(0xd0a000);
	Color TRACE_COV_COL = new Color(0x00a060);
}
