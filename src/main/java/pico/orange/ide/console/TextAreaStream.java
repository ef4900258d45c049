/*
 * OutputStream that collects written bytes in memory and, on flush, appends them as text to a
 * JTextArea and moves the caret to the end.
 */
package pico.orange.ide.console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * @file TextAreaStream.java
 * @brief テキストエリアストリーム
 * 
 */
public class TextAreaStream extends OutputStream {

	private JTextArea textArea;				//!< テキストエリア
	private ByteArrayOutputStream buf;		//!< バッファー

	/**
	 * コンストラクタ
	 */
	public TextAreaStream(JTextArea textArea) {
		this.textArea = textArea;
		this.buf = new ByteArrayOutputStream();
	}

	
	/* (非 Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		// Nothing reaches the text area until flush is called.
		buf.write(b);	
	}

	/* (非 Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		textArea.append(buf.toString());
		buf.reset();
		int len = textArea.getText().length();
		// Putting the caret at the end scrolls the area so the newest output is visible.
		textArea.setCaretPosition(len);
	}
	
	/**
	 * ＣＬＳ
	 */
	public void cls() {
		textArea.setText("");
		buf.reset();
	}
	
}
