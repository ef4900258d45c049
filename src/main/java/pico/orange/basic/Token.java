/*
 * Immutable value for one lexed token: its kind, the 1-based line it was read on, the lexer's
 * latest name or string text, and a 16-bit number.
 */
package pico.orange.basic;

/**
 * トークン
 */
public class Token {
	private TokenValue tokenValue;
	private int lineNumber; // 1から始まる行番号
	/**
	 * This may belong to an earlier token, because the lexer updates it only for names, keywords
	 * and strings.
	 */
	private String stringValue; // 直前に読んだ名前・キーワード・文字列
	/**
	 * Only NUMBER tokens set this; every other token gets 0.
	 */
	private short shortValue; // 数値

	public Token(TokenValue tokenValue, int lineNumber, String stringValue, short shortValue) {
		this.tokenValue = tokenValue;
		this.lineNumber = lineNumber;
		this.stringValue = stringValue;
		this.shortValue = shortValue;
	}

	public TokenValue getTokenValue() {
		return tokenValue;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getStringValue() {
		return stringValue;
	}

	public short getShortValue() {
		return shortValue;
	}
}
