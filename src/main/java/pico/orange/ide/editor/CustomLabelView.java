/*
 * Text view that paints normally and then overlays marks on its characters in Config.TAB_COLOR: an
 * outlined box for each full-width space and an arrow for each tab. It walks the run's characters
 * and advances an x offset by each character's drawn width, so each mark lines up with its glyph.
 */
package pico.orange.ide.editor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

import pico.orange.ide.Config;

/**
 * @file CustomLabelView.java
 * @brief カスタムラベル(タブ・全角スペース記号の描画)
 * 
 */
public class CustomLabelView extends LabelView {
	
	final Color color = Config.TAB_COLOR;	//!< タブ文字記号色

	/**
	 * コンストラクタ
	 * @param elem
	 */
	public CustomLabelView(Element elem) {
		super(elem);
	}

	@Override
	public void paint(Graphics g, Shape a) {
		super.paint(g, a);
		paintOriginalParagraph(g, a);
	}

	/**
	 * 独自の段落を描画します。
	 * 
	 * @param g
	 * @param a
	 */
	private void paintOriginalParagraph(Graphics g, Shape a) {
		
		Rectangle rec = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
		final int X = rec.x;
		final int Y = rec.y;
		final int HEIGHT = rec.height;
		// Half the line height is the width unit. For example, a height of 20 gives WIDTH 10, and
		// a full-width space box of 14 by 14.
		final int WIDTH = HEIGHT / 2; 

		Color defaultColor = g.getColor();
		String text = getText(getStartOffset(), getEndOffset()).toString();
		FontMetrics fontMetrics = g.getFontMetrics();
		int space = 0;

		g.setColor(color);
		for (int i = 0; i < text.length(); i++) {
			final int orgX = X + space + 2;
			final int orgY = Y + 2;
			final char word = text.charAt(i);
			switch (word) {
			case '\u3000':	// 全角スペース
				g.drawRect(orgX, orgY, WIDTH * 2 - 6, HEIGHT - 6);
				break;
			case '\t':
				// The arrow is a horizontal shaft half a unit long, with two heads that meet at
				// its right end and start a sixth of the height above and below it.
				g.drawLine(orgX, orgY + HEIGHT / 2, orgX + WIDTH / 2, orgY + HEIGHT / 2);
				g.drawLine(orgX + WIDTH / 3, orgY + HEIGHT / 2 - HEIGHT / 6, orgX + WIDTH / 2, orgY + HEIGHT / 2);
				g.drawLine(orgX + WIDTH / 3, orgY + HEIGHT / 2 + HEIGHT / 6, orgX + WIDTH / 2, orgY + HEIGHT / 2);
			}
			
			if (word == '\t') {
				// A tab advances to the next tab stop measured from the current x, so the offset
				// matches how wide the tab is actually drawn.
				space += (int) getTabExpander().nextTabStop(X + space, i) - (X + space);
			} else {
				space += fontMetrics.stringWidth(word + "");
			}
		}
		// Restoring the color keeps later painting on the same Graphics from using the mark color.
		g.setColor(defaultColor);
	}

}
