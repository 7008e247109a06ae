/*
 * Caps the length of text fields by putting a fresh document with this filter on each one. Inserts
 * and replacements that would reach 40 characters are refused with a beep, so at most 39 fit.
 */
package unnamed;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

final class LengthLimitFilter extends DocumentFilter {
	/**
	 * Strict less-than checks below make this an exclusive bound.
	 */
	private final int maxLength = 40;

	public LengthLimitFilter() {}

	public final void applyLimit(JTextField field) {
		// A new document receives the field's current text through the filter; text already at 40
		// or more is dropped whole, leaving the field empty.
		final PlainDocument doc = new PlainDocument();
		doc.setDocumentFilter(this);
		try {
			doc.insertString(0, field.getText(), null);
		}
		catch(BadLocationException ex) {
			throw new RuntimeException(ex);
		}
		field.setDocument(doc);
	}

	@Override
	public final void insertString(FilterBypass fb, int off, String str,
			AttributeSet attr) throws BadLocationException {
		if(str == null || str.isEmpty()) return;
		// With 35 characters present a 4-character insert gives 39 and passes, while 5 gives 40
		// and only beeps.
		if(str.length() + fb.getDocument().getLength() < maxLength) super.insertString(fb, off, str, attr);
		else Toolkit.getDefaultToolkit().beep();
	}

	@Override
	public final void replace(FilterBypass fb, int off, int len, String str,
			AttributeSet attr) throws BadLocationException {
		final int strLength = str != null ? str.length() : 0;
		// The removed length is subtracted: at 39 characters, replacing 2 with 2 stays at 39 and
		// passes.
		if(fb.getDocument().getLength() + strLength - len < maxLength){
			super.replace(fb, off, len, str, attr);
		}else{
			Toolkit.getDefaultToolkit().beep();
		}
	}

}
