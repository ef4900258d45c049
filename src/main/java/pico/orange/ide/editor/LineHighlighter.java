/*
 * Text-pane UI that draws a line in Config.UNDER_LINE_COLOR under the caret's line, across the
 * pane's full width. The line is painted after the normal background, so text is drawn over it. A
 * caret listener repaints the whole pane on every caret move so the line follows the caret.
 */
package pico.orange.ide.editor;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.BadLocationException;

import pico.orange.ide.Config;

/**
 * @file LineHighlighter.java
 * @brief 現在の行の下線を描画するクラス
 * 
 */
public class LineHighlighter extends BasicTextPaneUI {

	private JTextPane textPane;		//!< テキストペイン
	
	/**
	 * コンストラクタ
	 */
	public LineHighlighter(final JTextPane t) {
		
		textPane = t;
		textPane.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(final CaretEvent e) {
				textPane.repaint();
			}
		});
	}

	@Override
	public void paintBackground(Graphics g) {
		super.paintBackground(g);
		try {
			// The caret position's rectangle gives the line's top and height. The line goes on its
			// last pixel row, y + height - 1.
			final Rectangle rect = modelToView(textPane, textPane.getCaretPosition());
			final int y = rect.y;
			final int h = rect.height-1;
			g.setColor(Config.UNDER_LINE_COLOR);
			g.drawLine(0, y + h, textPane.getWidth(), y + h);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
}
