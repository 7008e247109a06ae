/*
 * Editor pane that passes each paint's Graphics2D to GraphicsHints.applyHints before the normal
 * painting, so the hints set there affect everything the pane draws.
 */
package unnamed;

import java.awt.Graphics2D;

import javax.swing.JEditorPane;

/**
 * Editor pane that applies rendering hints before painting.
 */
public final class AntialiasedEditorPane
extends JEditorPane {
	public AntialiasedEditorPane ( ) {
		super();
	}
	
	public AntialiasedEditorPane (String type, String text) {
		super(type, text);
	}
	

	
	@Override
	protected final void paintComponent(java.awt.Graphics g) {
		GraphicsHints.applyHints((Graphics2D)g);
		super.paintComponent(g);
	}
}
