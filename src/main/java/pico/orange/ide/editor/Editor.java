/*
 * Scrollable code editor made of a JTextPane in the viewport and a LineNumberView as the row
 * header, which draws 1-based line numbers and breakpoint dots. breakPointMap holds the
 * breakpoints; clicks on the line numbers toggle them when markable, and callers read or change
 * the map through getBreakPointMap. lineColorMap keeps one highlight tag per line so that
 * setLineColor can replace a line's colour. setFont applies the font to the pane's default style,
 * its tab stops and the line number view.
 */
package pico.orange.ide.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.ViewFactory;

import pico.orange.ide.Config;

/**
 * @file Editor.java
 * @brief 行番号付きのエディター(プログラム編集・デバッグ表示)
 * 
 */
public class Editor extends JScrollPane {

	private JTextPane textPane;	//!< テキストペイン
	private LineNumberView lineNumberView;	//!< 行番号表示
	/**
	 * The map is returned directly, so callers share it and may edit it.
	 */
	private Map<Integer, Object> breakPointMap = new HashMap<>();	//!< ブレークポイント(1から始まる行番号)
	/**
	 * Highlighter tags keyed by 1-based line, so a line's colour can later be replaced or removed.
	 */
	private Map<Integer, Object> lineColorMap = new HashMap<>();	//!< 行の背景色のハイライト
	private boolean isMarkable;	//!< 行番号のクリックでブレークポイントを切り替えるか

	/**
	 * コンストラクタ
	 * @param document ドキュメント(null の時は通常のドキュメント)
	 */
	public Editor(SyntaxDocument document) {
		textPane = new JTextPane() {
			@Override
			protected EditorKit createDefaultEditorKit() {
				return new StyledEditorKit() {
					@Override
					public ViewFactory getViewFactory() {
						final ViewFactory factory = super.getViewFactory();
						// Content elements get a CustomLabelView; every other element uses the
						// default factory.
						return elem -> AbstractDocument.ContentElementName.equals(elem.getName()) ? new CustomLabelView(elem) : factory.create(elem);
					}
				};
			}
		};
		// A null document falls back to a plain DefaultStyledDocument, which colours no keywords.
		textPane.setStyledDocument(document != null ? document : new DefaultStyledDocument());
		textPane.setBackground(Config.EDITOR_BG_COLOR);
		lineNumberView = new LineNumberView();
		setViewportView(textPane);
		setRowHeaderView(lineNumberView);
		// This call runs after both fields exist, so the style, the tabs and the line numbers all
		// get the configured font.
		setFont(Config.EDITOR_FONT);
	}

	/**
	 * 現在の行に下線を引く
	 */
	public void setLineHighlighter() {
		textPane.setUI(new LineHighlighter(textPane));
	}

	/**
	 * フォントとタブ幅を設定
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The superclass constructor can call setFont before textPane is assigned; the guard skips
		// the rest in that case.
		if (textPane == null) {
			return;
		}
		textPane.setFont(font);
		Style style = textPane.getStyledDocument().getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(style, font.getFamily());
		StyleConstants.setFontSize(style, font.getSize());
		// The tab width is TAB_SIZE space widths. For example, an 8-pixel space and a TAB_SIZE of
		// 4 give stops at 32, 64 and so on, 100 stops in all.
		int width = textPane.getFontMetrics(font).charWidth(' ') * Config.TAB_SIZE;
		TabStop[] tabStops = new TabStop[100];
		for (int i = 0; i < tabStops.length; i++) {
			tabStops[i] = new TabStop(width * (i + 1));
		}
		StyleConstants.setTabSet(style, new TabSet(tabStops));
		lineNumberView.setFont(font);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	public String getText() {
		return textPane.getText();
	}

	public void setText(String text) {
		textPane.setText(text);
	}

	public Map<Integer, Object> getBreakPointMap() {
		return breakPointMap;
	}

	public void setMarkable(boolean isMarkable) {
		this.isMarkable = isMarkable;
	}

	public void setEditable(boolean isEditable) {
		textPane.setEditable(isEditable);
	}

	/**
	 * 指定行の先頭にキャレットを移動
	 * @param line 行番号
	 */
	public void locate(int line) {
		Element root = textPane.getDocument().getDefaultRootElement();
		int index = Math.max(0, Math.min(line, root.getElementCount()) - 1);
		textPane.setCaretPosition(root.getElement(index).getStartOffset());
		textPane.requestFocusInWindow();
	}

	/**
	 * 指定行全体の背景色を設定
	 * @param line 行番号
	 * @param color 背景色
	 */
	public void setLineColor(int line, Color color) {
		Highlighter highlighter = textPane.getHighlighter();
		// Any old highlight for the line is removed first, so a call with an out-of-range line
		// only clears the colour.
		Object tag = lineColorMap.remove(line);
		if (tag != null) {
			highlighter.removeHighlight(tag);
		}
		Element root = textPane.getDocument().getDefaultRootElement();
		if (line < 1 || root.getElementCount() < line) {
			return;
		}
		Element element = root.getElement(line - 1);
		try {
			// The highlight has zero width at the start of the line. The painter ignores p1 and
			// fills the whole component width at that row's height.
			lineColorMap.put(line, highlighter.addHighlight(element.getStartOffset(), element.getStartOffset(), new Highlighter.HighlightPainter() {
				@Override
				public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
					try {
						Rectangle rect = c.modelToView2D(p0).getBounds();
						g.setColor(color);
						g.fillRect(0, rect.y, c.getWidth(), rect.height);
					} catch (BadLocationException e) {
					}
				}
			}));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		textPane.repaint();
	}

	/**
	 * 行番号の表示(クリックでブレークポイントを切り替える)
	 */
	class LineNumberView extends JComponent {

		LineNumberView() {
			setBackground(Config.LINE_NUMBER_BG_COLOR);
			setForeground(Config.LINE_NUMBER_FG_COLOR);
			// Repaints on insert or remove because the line count and line positions can change;
			// attribute changes are ignored.
			textPane.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					repaint();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					repaint();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
			textPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					revalidate();
					repaint();
				}
			});
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (!isMarkable) {
						return;
					}
					Element root = textPane.getDocument().getDefaultRootElement();
					// Maps the click point through the text pane to a line. This works because the
					// row header scrolls vertically with the viewport.
					int line = root.getElementIndex(textPane.viewToModel2D(e.getPoint())) + 1;
					// Toggles the breakpoint: a line already in the map is removed, and a line not
					// in it gets Boolean.TRUE.
					if (breakPointMap.remove(line) == null) {
						breakPointMap.put(line, Boolean.TRUE);
					}
					repaint();
				}
			});
		}

		@Override
		public Dimension getPreferredSize() {
			// The width fits five digits plus 16 pixels for the breakpoint dot and the margins;
			// the height follows the text pane.
			return new Dimension(getFontMetrics(getFont()).stringWidth("00000") + 16, textPane.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics g) {
			Rectangle clip = g.getClipBounds();
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setFont(getFont());
			FontMetrics fontMetrics = g.getFontMetrics();
			Element root = textPane.getDocument().getDefaultRootElement();
			// 描画範囲の行だけを描く
			for (int i = root.getElementIndex(textPane.viewToModel2D(clip.getLocation())); i < root.getElementCount(); i++) {
				Rectangle2D rect2D;
				try {
					rect2D = textPane.modelToView2D(root.getElement(i).getStartOffset());
				} catch (BadLocationException e) {
					return;
				}
				// A null rectangle means the text is not laid out yet, so nothing more is drawn.
				if (rect2D == null) {
					return;
				}
				Rectangle rect = rect2D.getBounds();
				if (clip.y + clip.height < rect.y) {
					break;
				}
				if (breakPointMap.containsKey(i + 1)) {
					g.setColor(Config.COLOR_ORANGE_PICO);
					// A 10-pixel dot at x 2, centred vertically in the line.
					g.fillOval(2, rect.y + (rect.height - 10) / 2, 10, 10);
				}
				g.setColor(getForeground());
				String number = String.valueOf(i + 1);
				// Right-aligns the number 4 pixels from the edge, with its baseline at the top of
				// the line plus the font ascent.
				g.drawString(number, getWidth() - fontMetrics.stringWidth(number) - 4, rect.y + fontMetrics.getAscent());
			}
		}
	}
}
