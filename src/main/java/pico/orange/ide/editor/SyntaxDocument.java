/*
 * Styled document that recolours keywords as the text changes. After each insert or removal, it
 * resets the affected lines to black and paints every word found in Lexer.KEYWORD_MAP with
 * Config.KEYWORD_COLOR.
 */
package pico.orange.ide.editor;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import pico.orange.basic.Lexer;
import pico.orange.ide.Config;

/**
 * @file SyntaxDocument.java
 * @brief キーワードに色を付けるドキュメント
 * 
 */
public class SyntaxDocument extends DefaultStyledDocument {

	/**
	 * Follows the lexer's rule for names: a letter or _, then letters, digits, _ or ., and an
	 * optional $.
	 */
	private static final Pattern WORD = Pattern.compile("[\\p{L}_][\\p{L}\\p{Nd}_.]*\\$?");	//!< 名前の綴り
	private SimpleAttributeSet normal = new SimpleAttributeSet();	//!< 通常の属性
	private SimpleAttributeSet keyword = new SimpleAttributeSet();	//!< キーワードの属性

	/**
	 * コンストラクタ
	 */
	public SyntaxDocument() {
		StyleConstants.setForeground(normal, Color.BLACK);
		StyleConstants.setForeground(keyword, Config.KEYWORD_COLOR);
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offset, str, a);
		highlight(offset, str.length());
	}

	@Override
	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
		// After a removal only the line now holding offset is recoloured, and that line also
		// covers two lines that were joined.
		highlight(offset, 0);
	}

	/**
	 * 変更された行のキーワードに色を付ける
	 */
	private void highlight(int offset, int length) throws BadLocationException {
		Element root = getDefaultRootElement();
		int start = root.getElement(root.getElementIndex(offset)).getStartOffset();
		// end is capped at getLength because the end offset of the last line includes the
		// document's implicit final newline.
		int end = Math.min(root.getElement(root.getElementIndex(offset + length)).getEndOffset(), getLength());
		String text = getText(start, end - start);
		setCharacterAttributes(start, end - start, normal, true);
		Matcher matcher = WORD.matcher(text);
		while (matcher.find()) {
			// The match is case-sensitive, as in the lexer, so Print stays black.
			if (Lexer.KEYWORD_MAP.containsKey(matcher.group())) {
				setCharacterAttributes(start + matcher.start(), matcher.end() - matcher.start(), keyword, true);
			}
		}
	}
}
