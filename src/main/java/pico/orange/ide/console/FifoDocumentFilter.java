/*
 * Document filter that limits a document to MAX_LINES lines by deleting lines from the top after
 * every insert or replace.
 */
package pico.orange.ide.console;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;

/**
 * @file FifoDocumentFilter.java
 * @brief 先入れ先出しのドキュメントフィルター(最大行数を超えた古い行を捨てる)
 * 
 */
public class FifoDocumentFilter extends DocumentFilter {

	private static final int MAX_LINES = 1000;	//!< 最大行数

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, offset, string, attr);
		removeOldLines(fb);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		super.replace(fb, offset, length, text, attrs);
		removeOldLines(fb);
	}

	/**
	 * 最大行数を超えた分の古い行を削除
	 */
	private void removeOldLines(FilterBypass fb) throws BadLocationException {
		Element root = fb.getDocument().getDefaultRootElement();
		int over = root.getElementCount() - MAX_LINES;
		if (0 < over) {
			// Removes whole lines up to the end of element over-1. For example, 1003 elements give
			// over 3, which removes the first three lines. Editing through the bypass does not run
			// this filter again.
			fb.remove(0, root.getElement(over - 1).getEndOffset());
		}
	}
}
