/*
 * Static helpers that reach the system clipboard and the selection clipboard, write a Transferable
 * or plain text to both, and read text back. Headless mode, a security refusal or a busy clipboard
 * each become a null or false return instead of an exception.
 */
package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public final class ClipboardUtil {
	public static Clipboard getClipboard() {
		if (GraphicsEnvironment.isHeadless()) return null;
		try {
			return Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (SecurityException | IllegalStateException e) {return null;}
	}

	/**
	 * Also returns null where the platform has no selection clipboard, so callers must expect null
	 * even when a display exists.
	 */
	public static Clipboard getSelectionClipboard() {
		if (GraphicsEnvironment.isHeadless()) return null;
		try {
			return Toolkit.getDefaultToolkit().getSystemSelection(); // May be null
		} catch (SecurityException e) {return null;}
	}

	/** Copies to all clipboards and returns true if copy succeeded to normal clipboard and false otherwise. */
	public static boolean copy(Transferable content, ClipboardOwner owner) {
		boolean ok = trySetContents(getClipboard(), content, owner);
		// The selection result is ignored, so a missing selection clipboard never turns a
		// successful system copy into false.
		trySetContents(getSelectionClipboard(), content, owner);
		return ok;
	}

	/** Copies to all clipboards */
	public static boolean copyText(String text){
		StringSelection content = new StringSelection(text);
		// The StringSelection acts as its own owner, so no separate ownership callback is needed.
		return copy(content, content);
	}

	private static boolean trySetContents(Clipboard clipboard, Transferable content, ClipboardOwner owner) {
		if (clipboard == null) return false;
		try {
			clipboard.setContents(content, owner); // Can throw IllegalStateException
		} catch(IllegalStateException e) {
			return false;
		}
		return true;
	}

	public static String readText(final Clipboard clipboard){
		if (clipboard == null) return null;
		try {
			final Transferable content = clipboard.getContents(null); // Can throw IllegalStateException
			// Checking the flavor first avoids UnsupportedFlavorException when the clipboard holds
			// images or file lists.
			if (content == null || !content.isDataFlavorSupported(DataFlavor.stringFlavor))
				return null;
			return (String) (content.getTransferData(DataFlavor.stringFlavor));
		} catch (IllegalStateException | UnsupportedFlavorException | IOException e){
			return null;
		}
	}
}
