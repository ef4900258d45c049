/*
 * Swing panel that shows a read-only, scrolling text area and sends both System.out and System.err
 * into it through a TextAreaStream wrapped in an autoflushing PrintStream. Key presses on the text
 * area are watched: Ctrl+C or Escape calls Executor.stop. A custom caret stays visible after the
 * area loses focus.
 */
package pico.orange.ide.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

import pico.orange.basic.Executor;

/**
 * @file Console.java
 * @brief コンソール用コンポーネント
 * 
 */
public class Console extends JPanel implements KeyListener {

	private JTextArea textArea;	//!< テキストエリア
	private final Font defaultEditFont = new Font("ＭＳ ゴシック", Font.PLAIN, 16);	//!< デフォルトのフォント
	private JScrollPane scroll;	//!< スクロール
	private TextAreaStream stream;		//!< テキストエリアストリーム
	
	/**
	 * コンストラクタ
	 */
	public Console() {
		super(new BorderLayout());

        textArea = new JTextArea();
        textArea.setBackground(Color.WHITE);
        textArea.setForeground(Color.BLACK);
        textArea.setCaretColor(Color.BLACK);
        textArea.setFont(defaultEditFont);
        scroll = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.add(scroll);

        // The user cannot type into the area, but output still arrives through the stream's append
        // calls.
        textArea.setEditable(false);

        //System.err と System.out
        //をオリジナルの出力ストリームを使うように変更
        stream = new TextAreaStream(textArea);
		// Autoflush makes the PrintStream flush on println, on byte-array writes and on newlines.
		// TextAreaStream copies its buffer into the area only on flush, so without autoflush
		// output would stay hidden in the buffer.
		PrintStream out = new PrintStream(stream, true);
		// Both streams share one PrintStream, so error and normal output appear interleaved in the
		// order written.
		System.setErr(out);
		System.setOut(out);

		//キャレット変更
        final Caret c = textArea.getCaret();
        // The replacement caret keeps the blink rate of the caret it replaces.
        final Caret nc = new CustomCaret(c.getBlinkRate());
        textArea.setCaret(nc);
        
        textArea.addKeyListener(this);

        ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new FifoDocumentFilter());
	}

	
	/**
	 * コンソールをクリア
	 */
	public void cls() {
		// Going through the stream also drops bytes that were written but not yet flushed, not
		// just the shown text.
		stream.cls();	
	}
	
	
	/**
	 * 自作のキャレット
	 * テキストエリアが選択されているかどうかに関わらず常に表示
	 *
	 */
	class CustomCaret extends DefaultCaret {

		public CustomCaret(final int rate) {
			setBlinkRate(rate);
		}

		@Override
		public void focusGained(final FocusEvent e) {
			// The caret and the selection are shown again whenever focus returns.
			setVisible(true);
			setSelectionVisible(true);
		}

		/**
		 * Leaving this empty overrides DefaultCaret's hiding on focus loss, so the caret stays
		 * drawn.
		 */
		@Override
		public void focusLost(final FocusEvent e) {
			// 常に表示するので隠さない
		}
	}
	
	
	@Override
	public void keyTyped(KeyEvent e) {
		// do nothing 
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
	    // Ctrl+C and a plain Escape both call Executor.stop. Escape pressed with Ctrl held does
	    // nothing.
	    if (evt.isControlDown()) {  // Ctrl -
	    	if (keyCode == KeyEvent.VK_C) {	
	    		Executor.stop();
	    	}
	    }
	    else {
	    	if (keyCode == KeyEvent.VK_ESCAPE) {
	    		Executor.stop();
	    	}
	    }
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// do nothing 
	}

	
}
